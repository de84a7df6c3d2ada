// Stand-in for React Native's PromiseImpl: a Promise that settles through two callbacks (resolve gets the value;
// reject gets the code, the message and the throwable, any of them null).
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  private final Callback resolve;
  private final Callback reject;

  public PromiseImpl(Callback resolve, Callback reject) {
    this.resolve = resolve;
    this.reject = reject;
  }

  @Override
  public void resolve(Object value) {
    resolve.invoke(value);
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    // Passes code, message and throwable apart, unlike React Native, which sends one error map.
    reject.invoke(code, message, throwable);
  }

  @Override
  public void reject(Throwable throwable) {
    reject(null, throwable.getMessage(), throwable);
  }
}
