/*
 * Connects the Google Play services SMS Retriever API to JavaScript. getHash returns the app hash
 * strings from SmsHashProvider, which a sender places in the SMS so the retriever can match the
 * message to this app. getOtp starts a retrieval session. The message itself arrives as an
 * SMS_RETRIEVED broadcast, handled by an SmsRetrievedReceiver. This module registers that receiver
 * on the current activity at construction and on resume, unregisters it on pause and destroy, and
 * tracks its state with isReceiverRegistered.
 */
package com.pelnetec.prime.modules;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import helpers.SmsHashProvider;

import receivers.SmsRetrievedReceiver;

import listeners.SmsFailureListener;
import listeners.SmsSuccessListener;

import sms.SmsRetrieverClientProvider;

public class SmsRetrieverModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG = "SmsRetrieverModule";

    private BroadcastReceiver mReceiver;
    private boolean isReceiverRegistered = false;
    private ReactApplicationContext reactApplicationContext;

    /**
     * Holds the promise of the most recent getOtp call.
     */
    Promise verifyDeviceCallback;

    public SmsRetrieverModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
        this.mReceiver = new SmsRetrievedReceiver(reactContext);

        this.reactApplicationContext.addLifecycleEventListener(this);

        registerReceiverIfNecessary(mReceiver);

        Log.d("JORDAN ---", "Instantiating SmsRetrieverModule");
    }

    @ReactMethod
    public void getHash(Promise promise) {
        try {

            //Getting my application hash code
            SmsHashProvider smsHashProvider = new SmsHashProvider(this.reactApplicationContext);
            ArrayList<String> hashes = smsHashProvider.getHashes();

            // Each hash becomes one string in the returned array, in the order the provider lists
            // them; any exception while computing them rejects the promise.
            WritableArray hashArr = Arguments.createArray();
            for (String hash: hashes) {
                Log.d("JORDAN ---", "Hash = " + hash);
                hashArr.pushString(hash);
            }

            promise.resolve(hashArr);

        } catch(Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getOtp(Promise promise) {

        // Each call's listeners settle that call's own promise. The promise settles when the
        // retriever starts or fails to start, not when an SMS arrives.
        this.verifyDeviceCallback = promise;

        // Each call starts a new retrieval session. The resulting message is delivered only
        // through the broadcast receiver, so the receiver must be registered when it arrives.
        Task task = SmsRetrieverClientProvider.getClient(this.reactApplicationContext).startSmsRetriever();

        System.out.println("JORDAN: ---- " +  task);

        task.addOnSuccessListener(new SmsSuccessListener<Void>() {
              @Override
              public void onSuccess(Void aVoid) {
                  // Successfully started retriever, expect broadcast intent

                  Log.e(TAG,"Started SMS Listner");
                  promise.resolve(true);

              }
        });

        task.addOnFailureListener(new SmsFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever, inspect Exception for more details
                e.printStackTrace();
                promise.reject(e);
            }
        });

    }




    private void registerReceiverIfNecessary(BroadcastReceiver receiver) {

        Log.d("JORDAN ---", "Registering SMS Broadcast receiver ..");
        if (getCurrentActivity() == null) {
            return;
        }

        try {
            IntentFilter smsRetrieverFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            // The SEND permission argument limits the broadcasts this receiver accepts to senders
            // that hold that permission.
            getCurrentActivity().registerReceiver(receiver, smsRetrieverFilter,
                    "com.google.android.gms.auth.api.phone.permission.SEND", null);
            Log.d(TAG, "Receiver Registered");
            // The flag is set only after registration succeeds, so unregisterReceiver skips a
            // receiver that was never registered.
            isReceiverRegistered = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        // Does nothing unless a registration is recorded and an activity is current; the flag is
        // cleared only on a successful unregister.
        if(isReceiverRegistered && getCurrentActivity() != null && receiver != null){
            try {
                getCurrentActivity().unregisterReceiver(receiver);
                Log.d(TAG, "Receiver Unregistered");
                isReceiverRegistered = false;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onHostDestroy() {
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onHostPause() {
        // Unregistering on pause means an SMS retrieved while the app is in the background does
        // not reach this receiver.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onHostResume() {
        // Re-registers on every resume; as at construction, registration is skipped while no
        // activity is current.
        registerReceiverIfNecessary(mReceiver);
    }

    @Override
    public String getName() {
        return "SmsRetrieverModule";
    }

    /**
     * No-op pair kept so that NativeEventEmitter subscriptions from JavaScript have native methods
     * to call.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
