/*
 * Listens for phone-state broadcasts through a PhoneStateReceiver and reports whether a SIM is
 * ready. The receiver is registered on the current activity and follows the host lifecycle: it is
 * registered at construction and on resume, and unregistered on pause and destroy. JavaScript can
 * also register or unregister it on demand. The isReceiverRegistered flag records whether an
 * unregister is due, and registration is skipped whenever no activity is current.
 */
package com.pelnetec.prime.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import receivers.PhoneStateReceiver;

public class RNIncomingCallReceiverModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG = "RNIncomingCall";

    private BroadcastReceiver mReceiver;
    private boolean isReceiverRegistered = false;
    private ReactApplicationContext reactApplicationContext;

    public RNIncomingCallReceiverModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
        // The receiver is built once and reused, so every register and unregister call acts on
        // this same instance.
        this.mReceiver = new PhoneStateReceiver(reactContext);

        this.reactApplicationContext.addLifecycleEventListener(this);
        // If no activity is current yet, this returns early, and registration waits for
        // onHostResume or an explicit call from JavaScript.
        registerReceiverIfNecessary(mReceiver);

        Log.d(TAG, "Instantiating");
    }

    @ReactMethod
    public void registerIncomingCallListener() {
        registerReceiverIfNecessary(mReceiver);
    }

    private void registerReceiverIfNecessary(BroadcastReceiver receiver) {

        if (getCurrentActivity() == null) {
            return;
        }

        try {
            // Registration is tied to the current activity's context, so unregistering must also
            // go through an activity. A failure is printed and leaves the flag unchanged.
            getCurrentActivity().registerReceiver(receiver, new IntentFilter("android.intent.action.PHONE_STATE"));
            Log.d(TAG, "Incoming Call Receiver Registered");
            isReceiverRegistered = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void unregisterIncomingCallListener() {
        unregisterReceiver(mReceiver);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        // Does nothing unless a registration is recorded and an activity is current. The flag is
        // cleared only when the unregister call succeeds.
        if(isReceiverRegistered && getCurrentActivity() != null && receiver != null){
            try {
                getCurrentActivity().unregisterReceiver(receiver);
                Log.d(TAG, "Incoming call Receiver Unregistered");
                isReceiverRegistered = false;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void isSimCardAvailable(Promise promise) {
        try {
            TelephonyManager manager = (TelephonyManager) reactApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY counts; absent, locked or unknown SIM states all resolve false.
            boolean isSimAvailable = manager.getSimState() ==  TelephonyManager.SIM_STATE_READY;
            Log.d(TAG, "isSimCardAvailable response: " + Boolean.toString(isSimAvailable));
            promise.resolve(isSimAvailable);
        } catch (Exception e) {
            promise.reject("FAILED_TO_FETCH_SIM_STATE", "something went wrong while fetching SIM state");
        }
    }

    @Override
    public void onHostDestroy() {
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onHostPause() {
        // Pausing unregisters the receiver, so phone-state broadcasts are not received while the
        // host is in the background.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onHostResume() {
        registerReceiverIfNecessary(mReceiver);
    }

    @Override
    public String getName() {
        return "RNIncomingCallReceiverModule";
    }

        /**
         * No-op pair kept so that NativeEventEmitter subscriptions from JavaScript have native
         * methods to call.
         */
        @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
