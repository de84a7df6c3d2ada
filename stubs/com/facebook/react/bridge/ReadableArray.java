// Stand-in for React Native's ReadableArray: an array handed over from JavaScript.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
  int size();

  ReadableType getType(int index);

  String getString(int index);

  ArrayList<Object> toArrayList();
}
