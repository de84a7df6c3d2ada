/*
 * Connects JavaScript to the TcSdk OAuth authorization flow. The constructor initializes the SDK
 * and registers an activity-result listener. requestTrueProfile stores the caller's promise,
 * generates a random state and a code verifier and challenge, and starts authorization. The result
 * returns through onActivityResult, which passes request code 100 to the SDK, and the SDK then
 * calls tcOAuthCallback, which settles the stored promise. The promise, state and verifier fields
 * are shared, and each new request overwrites them, so only the most recent request's promise is
 * settled.
 */
package com.pelnetec.prime.modules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.truecaller.android.sdk.oAuth.TcOAuthCallback;
import com.truecaller.android.sdk.oAuth.TcOAuthData;
import com.truecaller.android.sdk.oAuth.TcOAuthError;
import com.truecaller.android.sdk.oAuth.TcSdk;
import com.truecaller.android.sdk.oAuth.TcSdkOptions;
import com.truecaller.android.sdk.oAuth.CodeVerifierUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;

public class TruecallerModule extends ReactContextBaseJavaModule {
    private TcSdk TruecallerSDK = null;
    /**
     * Promise from the latest requestTrueProfile call. It is settled later by tcOAuthCallback, not
     * by the method that stored it.
     */
    Promise promise;
    private String TAG = "TruecallerModule";
    /**
     * Values from the latest request. The state is checked against the callback data, and the
     * verifier is returned to JavaScript alongside the authorization code.
     */
    private String currentActiveState, currentActiveCodeVerifier;
    private String[] SCOPES = new String[]{"profile", "phone"};
    private ReactContext reactContext;

    public TruecallerModule( ReactApplicationContext  reactContext){
        super(reactContext);
        this.reactContext = reactContext;
        this.initSDK();
        this.reactContext.addActivityEventListener(mActivityEventListener);
    }

    /**
     * Only request code 100 is forwarded to the SDK, and only while the flow is usable. The
     * activity must be a FragmentActivity for the cast to succeed.
     */
    private ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (isUsable()) {
                TruecallerSDK.onActivityResultObtained((FragmentActivity) activity, requestCode, resultCode, data);
            }
        }
        }
    };

    private TcOAuthCallback tcOAuthCallback = new TcOAuthCallback() {
        @Override
        public void onSuccess(@NonNull TcOAuthData tcOAuthData) {
        try {
            WritableMap map = Arguments.createMap();
            // A state different from the one generated for the latest request resolves a map
            // holding only an error key, with no success flag and no code.
            if (tcOAuthData.getState().equals(currentActiveState)) {
                WritableArray scopesGrantedArray = Arguments.createArray();
                for (String scope : tcOAuthData.getScopesGranted()) {
                    scopesGrantedArray.pushString(scope);
                }
                map.putBoolean("success", true);
                map.putString("authorizationCode", tcOAuthData.getAuthorizationCode());
                map.putArray("scopesGranted", scopesGrantedArray);
                map.putString("codeVerifier", currentActiveCodeVerifier);
            } else {
                map.putString("error", "ERROR_TYPE_STATE_MISMATCH");
            }
            if (promise != null) {
                promise.resolve(map);
            }
        } catch (Exception e) {
        if (promise != null) {
            promise.reject("ERROR", e.getMessage());
        }
        Log.d("Truecaller", "onSuccess error in catch block");

        }

        }
        // Failures resolve rather than reject, with success set to false, the SDK's message or
        // ERROR_TYPE_NULL, and the numeric error code.
        @Override
        public void onFailure(@NonNull TcOAuthError tcOAuthError) {
        try {
            String errMessage = tcOAuthError.getErrorMessage();
            WritableMap map = Arguments.createMap();
            map.putBoolean("success", false);
            map.putString("error", errMessage == null ? "ERROR_TYPE_NULL" : errMessage);
            map.putInt("errorCode", tcOAuthError.getErrorCode());
            if (promise != null) {
                promise.resolve(map);
            }
        } catch (Exception e) {
        if (promise != null) {
            promise.reject("ERROR", e.getMessage());
        }
        Log.d("Truecaller", "onFailure error in catch block");

        }

        }
        @Override
        public void onVerificationRequired(@Nullable TcOAuthError tcOAuthError) {}
    };

    private void clear() {
        if (TruecallerSDK != null) {
            TcSdk.clear();
            TruecallerSDK = null;
        }
    }

    /**
     * Clears any previous instance first. If an exception is thrown before getInstance assigns the
     * field, it stays null and isUsable() returns false.
     */
    private void initSDK() {
        this.clear();

        try {
            final TcSdkOptions sdkOptions = new TcSdkOptions.Builder(reactContext, tcOAuthCallback)
                    .buttonColor(Color.parseColor("#F2CE97"))
                    .buttonTextColor(Color.parseColor("#000000"))
                    .loginTextPrefix(0)
                    .ctaText(1)
                    .buttonShapeOptions(128)
                    .footerType(8)
                    .build();

            TcSdk.init(sdkOptions);
            TruecallerSDK = TcSdk.getInstance();
            Log.d("True caller SDK instance is", TruecallerSDK.toString());

        } catch (Exception e) {
        Log.d("Truecaller", "initSDK error in catch block");
        }

    }

    private boolean isUsable() {
        return TruecallerSDK != null && TruecallerSDK.isOAuthFlowUsable();
    }


    @ReactMethod
    public void requestTrueProfile(String languageCode,Promise promise){
        this.promise = promise;
        try {
             // Retries initialization when the constructor's attempt left no instance.
             if (TruecallerSDK == null) {
                this.initSDK();
             }

            if (isUsable()) {
                Locale locale=new Locale(languageCode);
                // 130 random bits printed in base 32 give a state of at most 26 characters.
                currentActiveState = new BigInteger(130, new SecureRandom()).toString(32);
                currentActiveCodeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();
                String currentActiveCodeChallenge = CodeVerifierUtil.getCodeChallenge(currentActiveCodeVerifier);
                // A null challenge rejects with ERROR_TRUE_CALLER_DEVICE_LIMITATION and starts no
                // flow.
                if (currentActiveCodeChallenge != null) {
                   TruecallerSDK.setLocale(locale);
                   TruecallerSDK.setOAuthState(currentActiveState);
                    TruecallerSDK.setCodeChallenge(currentActiveCodeChallenge);
                    TruecallerSDK.setOAuthScopes(SCOPES);
                    Activity currentActivity = getCurrentActivity();
                    // With no current activity this throws. The catch below then rejects the
                    // promise with code "ERROR".
                    Objects.requireNonNull(currentActivity);
                    TruecallerSDK.getAuthorizationCode((FragmentActivity) currentActivity);
                } else {
                if (promise != null) {
                    promise.reject(new Throwable("ERROR_TRUE_CALLER_DEVICE_LIMITATION"));
                }
                Log.d("Truecaller", "ERROR_TRUE_CALLER_DEVICE_LIMITATION");

                }
            } else {
            if (promise != null) {
                promise.reject(new Throwable("ERROR_TRUE_CALLER_NOT_USABLE"));
            }
            Log.d("Truecaller", "ERROR_TRUE_CALLER_NOT_USABLE");

            }
        } catch (Exception e) {
            if (promise != null) {
                promise.reject("ERROR", e.getMessage());
            }
            Log.d("Truecaller", "requestTrueProfile error in catch block");

         }
     }


    @ReactMethod
    public void isUsable(Callback successCallback) {
            // Reports synchronously through the callback whether an SDK instance exists and its
            // OAuth flow is usable.
            successCallback.invoke(this.isUsable());
      }


    @Override
    public String getName(){
        return "TruecallerModule";
    }

}
