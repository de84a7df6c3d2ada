/*
 * Checks the incoming-call module through HostedModules. A phone-state broadcast sent on the
 * context reaches the module's receiver once the main looper idles. The module forwards it to
 * JavaScript as a PhoneStateChanged event carrying the state and the number.
 */
package com.pelnetec.prime.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNIncomingCallReceiverModuleTest {
    private final HostedModules host = new HostedModules();

    @Test
    public void ringingCallReachesJavaScriptWhileTheHostIsResumed() {
        ring();

        Map<String, Object> call = new HashMap<>();
        call.put("state", "RINGING");
        call.put("number", "+919876543210");
        assertEquals(1, host.events().size());
        assertEquals("PhoneStateChanged", host.events().get(0)[0]);
        assertEquals(call, ((ReadableMap) host.events().get(0)[1]).toHashMap());
    }

    private void ring() {
        host.context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+919876543210"));
        // Broadcast delivery is queued on the main looper, so idling it is what hands the ringing
        // call to the receiver before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void javaScriptUnregistersAndRegistersTheListener() throws Exception {
        // Unregistering stops delivery, so a ring adds no event; registering again restores it,
        // giving exactly one event.
        host.call("RNIncomingCallReceiverModule", "unregisterIncomingCallListener");
        ring();
        assertEquals(0, host.events().size());
        host.call("RNIncomingCallReceiverModule", "registerIncomingCallListener");
        ring();
        assertEquals(1, host.events().size());
    }

    @Test
    public void isSimCardAvailableOnlyForAReadySim() throws Exception {
        TelephonyManager telephony = host.context.getSystemService(TelephonyManager.class);
        // Only SIM_STATE_READY counts as available; a SIM still waiting for its PIN resolves
        // false.
        assertEquals(true, simAvailable(telephony, TelephonyManager.SIM_STATE_READY));
        assertEquals(false, simAvailable(telephony, TelephonyManager.SIM_STATE_PIN_REQUIRED));
    }

    private Object simAvailable(TelephonyManager telephony, int state) throws Exception {
        shadowOf(telephony).setSimState(state);
        HostedModules.Settled sim = new HostedModules.Settled();
        host.call("RNIncomingCallReceiverModule", "isSimCardAvailable", sim.promise);
        return sim.value();
    }
}
