// Stand-in for the Truecaller sign-in SDK's TcSdkOptions: the context, the callback and the look of the sign-in
// screen (handed to the sign-in app with the request).
package com.truecaller.android.sdk.oAuth;

import android.content.Context;
import android.os.Bundle;

public class TcSdkOptions {
  final Context context;
  final TcOAuthCallback callback;
  final Bundle screenOptions;

  private TcSdkOptions(Builder builder) {
    context = builder.context;
    callback = builder.callback;
    screenOptions = builder.screenOptions;
  }

  public static class Builder {
    private final Context context;
    private final TcOAuthCallback callback;
    private final Bundle screenOptions = new Bundle();

    public Builder(Context context, TcOAuthCallback callback) {
      this.context = context;
      this.callback = callback;
    }

    private Builder put(String key, int value) {
      screenOptions.putInt(key, value);
      return this;
    }

    public Builder buttonColor(int color) {
      return put("button_color", color);
    }

    public Builder buttonTextColor(int color) {
      return put("button_text_color", color);
    }

    public Builder loginTextPrefix(int prefix) {
      return put("login_text_prefix", prefix);
    }

    public Builder ctaText(int ctaText) {
      return put("cta_text", ctaText);
    }

    public Builder buttonShapeOptions(int shape) {
      return put("button_shape", shape);
    }

    public Builder footerType(int footerType) {
      return put("footer_type", footerType);
    }

    public TcSdkOptions build() {
      return new TcSdkOptions(this);
    }
  }
}
