// Stand-in for React Native's ReactApplicationContext: the ReactContext the modules are created on.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context);
  }
}
