// Stand-in for React Native's ReactPackage (react-android's bridge needs its native library, which can't load on this
// JVM): the packages hand their native modules to the bridge.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
