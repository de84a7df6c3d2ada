// Stand-in for React Native Firebase Crashlytics' native helper (a crash-reporting service): records a non-fatal
// exception by logging it.
package io.invertase.firebase.crashlytics;

import android.util.Log;

public class ReactNativeFirebaseCrashlyticsNativeHelper {
  public static void recordNativeException(Throwable throwable) {
    // Only logs, unlike the library, which passes the throwable to Firebase Crashlytics'
    // recordException.
    Log.e("Crashlytics", "recordNativeException", throwable);
  }
}
