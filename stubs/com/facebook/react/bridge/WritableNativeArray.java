// Stand-in for React Native's WritableNativeArray (kept in native memory there): a list-backed WritableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
  private final ArrayList<Object> values = new ArrayList<>();

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public ReadableType getType(int index) {
    Object value = values.get(index);
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableMap) return ReadableType.Map;
    return ReadableType.Array;
  }

  @Override
  public String getString(int index) {
    return (String) values.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    // Copies the list shallowly, unlike React Native, which turns nested maps and arrays into
    // HashMap and ArrayList.
    return new ArrayList<>(values);
  }

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public void pushMap(ReadableMap map) {
    values.add(map);
  }
}
