/*
 * Registers a JavaScript module named PlaystoreInAppUpdateModule whose three bridge methods,
 * checkUpdate among them, accept their arguments and return with no effect.
 */
package com.pelnetec.prime.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PlaystoreInAppUpdateModule extends ReactContextBaseJavaModule {

    public PlaystoreInAppUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        return "PlaystoreInAppUpdateModule";
    }


    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    /**
     * Takes two flags from JavaScript and returns no result and no promise.
     */
    @ReactMethod
    public void checkUpdate(boolean b, boolean d) {

    }
}
