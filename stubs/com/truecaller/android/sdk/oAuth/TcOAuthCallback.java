// Stand-in for the Truecaller sign-in SDK's TcOAuthCallback: how the sign-in flow reports its outcome.
package com.truecaller.android.sdk.oAuth;

public interface TcOAuthCallback {
  void onSuccess(TcOAuthData tcOAuthData);

  void onFailure(TcOAuthError tcOAuthError);

  void onVerificationRequired(TcOAuthError tcOAuthError);
}
