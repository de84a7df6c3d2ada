package com.pelnetec.prime.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Hands the app's native modules to React Native.
 */
public class PrimeReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
        new SplashScreenModule(reactContext),
        new NativeExceptionHandlerModule(reactContext),
        new DistributeModule(reactContext),
        new PlaystoreInAppUpdateModule(reactContext),
        new InstalledAppRetrieverRNModule(reactContext),
        new WifiInfoModule(reactContext),
        new SmsRetrieverModule(reactContext),
        new RNIncomingCallReceiverModule(reactContext),
        new PhoneNumberHintPickerModule(reactContext),
        new TruecallerModule(reactContext));
  }
}
