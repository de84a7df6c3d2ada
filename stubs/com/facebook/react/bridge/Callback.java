// Stand-in for React Native's Callback: a JavaScript function the native side calls back with arguments.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
