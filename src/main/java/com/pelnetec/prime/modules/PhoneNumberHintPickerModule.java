/*
 * Shows the Google phone-number hint picker and returns the chosen number to JavaScript.
 * requestPhoneNumberHint stores the caller's promise in a shared field and launches the picker's
 * pending intent for a result. The constructor registers onActivityResult for all activity
 * results; it filters on the request code and settles the stored promise. A later request replaces
 * that field, so a result can settle only the latest promise.
 */
package com.pelnetec.prime.modules;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;

import credentials.CredentialsProvider;

public class PhoneNumberHintPickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Request code that ties the launched picker to its result in onActivityResult; results
     * carrying any other code are ignored.
     */
    private static int RESOLVE_HINT = 781;
    /**
     * Picker result meaning the user chose none of the listed numbers; it is reported as
     * NONE_OF_THE_ABOVE.
     */
    private static int NONE_OF_THE_ABOVE_ERROR_CODE = CredentialsApi.ACTIVITY_RESULT_OTHER_ACCOUNT;
    Promise promise;
    private ReactApplicationContext reactApplicationContext;

    public PhoneNumberHintPickerModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.reactApplicationContext = reactApplicationContext;
        this.reactApplicationContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "PhoneNumberHintPickerModule";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == RESOLVE_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The credential's id is the chosen phone number, because the request enables
                    // phone-number identifiers. A missing extra throws here, and that exception is
                    // only logged.
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    if(this.promise != null) {
                        this.promise.resolve(credential.getId());
                    }

                } catch (Exception e) {
                    Log.e("Error",e.getMessage());
                }
            } else {
                try {
                    if(this.promise != null) {
                        // Every non-OK result rejects with code ERROR; e.g. RESULT_CANCELED gives
                        // MOBILE_PICKER_MODAL_CLOSED.
                        this.promise.reject("ERROR", (resultCode == NONE_OF_THE_ABOVE_ERROR_CODE ? "NONE_OF_THE_ABOVE" : "MOBILE_PICKER_MODAL_CLOSED") );
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @ReactMethod
    public void requestPhoneNumberHint(Promise promise) {
        // Stored before launching, so the result callback can find it even though it arrives on a
        // different call path.
        this.promise = promise;
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = CredentialsProvider.getClient(this.reactApplicationContext).getHintPickerIntent(hintRequest);
        try {
            // A null current activity throws NullPointerException here, which the last catch turns
            // into a NULL_POINTER_EXCEPTION_DETECTED rejection.
            getCurrentActivity().startIntentSenderForResult(intent.getIntentSender(),
                    RESOLVE_HINT, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            promise.reject(e);
            Log.d("SendIntentException", e.getMessage());
        } catch (ActivityNotFoundException e) {
            promise.reject(e);
            Log.d("ActivityNotFoundE", e.getMessage());
        } catch (NullPointerException e) {
            Log.d("NullPointerException", "PhoneNumberHintPicker");
            if(this.promise != null) {
                this.promise.reject("ERROR", "NULL_POINTER_EXCEPTION_DETECTED");
            }
        }
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
