// Stand-in for the Truecaller sign-in SDK's TcSdk (a sign-in service no registry serves): the sign-in app is asked
// for an authorization code through an activity for result (request code 100, action SIGN_IN below); its result
// carries "code", "state" and "scopes_granted" when granted, or "error_code" and "error_message" when not.
package com.truecaller.android.sdk.oAuth;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class TcSdk {
  static final String ACTION_SIGN_IN = "com.truecaller.android.sdk.oAuth.SIGN_IN";
  static final int REQUEST_CODE = 100;

  private static TcSdk instance;

  private final TcSdkOptions options;
  private Locale locale;
  private String state;
  private String codeChallenge;
  private String[] scopes;

  private TcSdk(TcSdkOptions options) {
    this.options = options;
  }

  public static void init(TcSdkOptions options) {
    instance = new TcSdk(options);
  }

  public static TcSdk getInstance() {
    return instance;
  }

  public static void clear() {
    instance = null;
  }

  /** Usable where an installed app answers the sign-in request. */
  public boolean isOAuthFlowUsable() {
    return signInIntent().resolveActivity(options.context.getPackageManager()) != null;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public void setOAuthState(String state) {
    this.state = state;
  }

  public void setCodeChallenge(String codeChallenge) {
    this.codeChallenge = codeChallenge;
  }

  public void setOAuthScopes(String[] scopes) {
    this.scopes = scopes;
  }

  public void getAuthorizationCode(FragmentActivity activity) {
    activity.startActivityForResult(signInIntent(), REQUEST_CODE);
  }

  public void onActivityResultObtained(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_CODE) {
      return;
    }
    if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("code")) {
      String[] granted = data.getStringArrayExtra("scopes_granted");
      options.callback.onSuccess(new TcOAuthData(data.getStringExtra("code"), data.getStringExtra("state"),
          granted == null ? Collections.emptyList() : Arrays.asList(granted)));
    } else if (data == null) {
      options.callback.onFailure(new TcOAuthError(resultCode, null));
    } else {
      options.callback.onFailure(new TcOAuthError(data.getIntExtra("error_code", resultCode), data.getStringExtra("error_message")));
    }
  }

  private Intent signInIntent() {
    return new Intent(ACTION_SIGN_IN)
        .putExtras(options.screenOptions)
        .putExtra("locale", locale == null ? null : locale.toLanguageTag())
        .putExtra("state", state)
        .putExtra("code_challenge", codeChallenge)
        .putExtra("code_challenge_method", "S256")
        .putExtra("scopes", scopes);
  }
}
