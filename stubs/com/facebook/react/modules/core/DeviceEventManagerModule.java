// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter sends events to JavaScript; here it
// keeps each event it was given, in order, as {name, data}.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {
  public static class RCTDeviceEventEmitter {
    public final List<Object[]> events = new ArrayList<>();

    public void emit(String eventName, Object data) {
      events.add(new Object[] {eventName, data});
    }
  }
}
