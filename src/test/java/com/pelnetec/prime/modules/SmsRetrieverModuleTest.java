/*
 * Checks the SMS retriever module. getHash derives one app hash per signing certificate of the
 * package. getOtp starts the retriever and resolves once that work finishes on the main looper.
 * SMS_RETRIEVED broadcasts become SmsRetrieved or SmsRetrieverTimeout events, but only while the
 * host is resumed.
 */
package com.pelnetec.prime.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsRetrieverModuleTest {
    private final HostedModules host = new HostedModules();

    @Test
    public void getHashResolvesTheAppHashOfEachSigningCertificate() throws Exception {
        // Two certificates give two hashes, in the order the signatures are listed.
        shadowOf(host.context.getPackageManager()).getInternalMutablePackageInfo("com.pelnetec.prime").signatures =
                new Signature[] {new Signature("0102"), new Signature("abcd")};
        HostedModules.Settled hash = new HostedModules.Settled();
        host.call("SmsRetrieverModule", "getHash", hash.promise);
        // SHA-256 of "com.pelnetec.prime <signature>", 9 bytes, Base64, 11 characters
        assertEquals(Arrays.asList("5T98saLElrY", "XjIyY/0/Vjg"), ((ReadableArray) hash.value()).toArrayList());
    }

    @Test
    public void getOtpResolvesTrueOnceTheRetrieverStarted() throws Exception {
        HostedModules.Settled otp = new HostedModules.Settled();
        host.call("SmsRetrieverModule", "getOtp", otp.promise);
        // The promise is settled only after the main looper idles, because that is where the
        // retriever's completion is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, otp.value());
    }

    @Test
    public void retrievedSmsAndTimeoutReachJavaScriptWhileTheHostIsResumed() {
        // The SEND permission is granted first, because the test sends these broadcasts from the
        // app itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        // A success carries the message text. A timeout carries none and still produces its own
        // event.
        send(CommonStatusCodes.SUCCESS, "Your code is 123456 FA+9qCX9VSu");
        send(CommonStatusCodes.TIMEOUT, null);
        assertEquals(2, host.events().size());
        assertEquals("SmsRetrieved", host.events().get(0)[0]);
        assertEquals("Your code is 123456 FA+9qCX9VSu",
                ((ReadableMap) host.events().get(0)[1]).toHashMap().get("message"));
        assertEquals("SmsRetrieverTimeout", host.events().get(1)[0]);

        // After the host pauses, a late SMS is dropped and the event count stays at two.
        host.context.onHostPause();
        send(CommonStatusCodes.SUCCESS, "late");
        assertEquals(2, host.events().size());
    }

    private void send(int status, String message) {
        host.context.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(status))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
