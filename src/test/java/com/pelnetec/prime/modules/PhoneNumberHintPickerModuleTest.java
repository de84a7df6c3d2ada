/*
 * Tests the phone-number hint picker. requestPhoneNumberHint starts an IntentSender request with
 * code 781 from the hosted activity, and a result delivered to the context under that code
 * resolves or rejects the pending promise.
 */
package com.pelnetec.prime.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberHintPickerModuleTest {
    private final HostedModules host = new HostedModules();

    @Test
    public void pickedCredentialResolvesItsPhoneNumber() throws Exception {
        HostedModules.Settled hint = request();
        assertEquals(781, shadowOf(host.activity).getLastIntentSenderRequest().requestCode);

        // An OK result carrying a Credential resolves with the Credential's id, the phone number.
        Credential credential = new Credential.Builder("+919876543210").build();
        host.context.onActivityResult(host.activity, 781, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, credential));
        assertEquals("+919876543210", hint.value());
    }

    @Test
    public void pickerClosedWithoutANumberRejects() throws Exception {
        HostedModules.Settled none = request();
        // Result code 1001 maps to NONE_OF_THE_ABOVE and a cancel maps to
        // MOBILE_PICKER_MODAL_CLOSED. Both rejections use code ERROR and carry no throwable.
        host.context.onActivityResult(host.activity, 781, 1001, null);
        assertArrayEquals(new Object[] {"ERROR", "NONE_OF_THE_ABOVE", null}, none.rejected);

        HostedModules.Settled closed = request();
        host.context.onActivityResult(host.activity, 781, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Object[] {"ERROR", "MOBILE_PICKER_MODAL_CLOSED", null}, closed.rejected);
    }

    @Test
    public void withNoActivityItRejects() throws Exception {
        // Destroying the host clears the current activity, so the request rejects at once instead
        // of starting the picker.
        host.context.onHostDestroy();
        HostedModules.Settled hint = request();
        assertArrayEquals(new Object[] {"ERROR", "NULL_POINTER_EXCEPTION_DETECTED", null}, hint.rejected);
    }

    private HostedModules.Settled request() throws Exception {
        HostedModules.Settled hint = new HostedModules.Settled();
        host.call("PhoneNumberHintPickerModule", "requestPhoneNumberHint", hint.promise);
        return hint;
    }
}
