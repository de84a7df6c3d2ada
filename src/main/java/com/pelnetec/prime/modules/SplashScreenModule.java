/*
 * Shows a splash screen as a full-screen dialog that cannot be cancelled, built from launch_screen
 * over the given activity, and animates three images in after a short delay. All state is static
 * and shared between calls: the one dialog, a weak reference to the activity that showed it, and
 * two timing fields for the celebrity image animation. Native code calls show(...) early.
 * JavaScript later calls hide(Promise), which dismisses the dialog once that animation is over.
 * Otherwise it resolves with the milliseconds still to run, so the caller can wait and call again.
 */
package com.pelnetec.prime.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pelnetec.prime.R;

import io.invertase.firebase.crashlytics.ReactNativeFirebaseCrashlyticsNativeHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashScreenModule extends ReactContextBaseJavaModule {

  /**
   * Duration in milliseconds given to each of the three animations. The celebrity animation
   * listener also uses it to predict when that animation ends.
   */
  private static final long splashScreenAnimationTime = 700;

  /**
   * Delay in milliseconds between showing the dialog and starting the animations. While it runs,
   * the dialog shows without the animated images.
   */
  private static final long postDelayedAnimationTime = 800;
  /**
   * name of file for the celebrity image on splash screen
   */
  private static final String celebrityImageName = "trust_factors.webp";

  /**
   * Held weakly so the stored activity can still be garbage collected. hide(Activity) falls back
   * to it when called with null.
   */
  private static WeakReference<Activity> mActivity = null;

  /**
   * The single splash dialog. show replaces it, dismissing any showing one first, and hide sets it
   * to null once it has been handled.
   */
  private static Dialog mSplashDialog;

  /**
   * Only ever assigned true, either when the celebrity animation ends or when show fails. Once
   * true, hide(Promise) dismisses at once.
   */
  private static boolean isSplashScreenAnimationEnd = false;

  /**
   * Wall-clock time in milliseconds at which the celebrity animation should finish. It is 0 before
   * the animation starts and after it ends.
   */
  private static long splashScreenAnimationEndTime = 0L;

  private ReactApplicationContext context = null;

  public SplashScreenModule(ReactApplicationContext reactContext) {
    super(reactContext);

    context = reactContext;
  }

  @Override
  public String getName() {
    return "SplashScreenModule";
  }

  /**
   * Uses the stored activity when none is passed, and returns quietly if neither is available.
   * Dismissal is posted to that activity's UI thread.
   */
  public static void hide(Activity activity){
    if(activity == null) {
      if(mActivity == null) {
        return;
      }
      activity = mActivity.get();
    }

    if (activity == null) {
      return;
    }
    final Activity currentActivity = activity;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
          boolean isDestroyed = false;

          // Activity.isDestroyed only exists from API 17. Below that, only isFinishing guards the
          // dismiss.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroyed = currentActivity.isDestroyed();
          }

          // Dismissing a dialog whose activity window is finishing or gone is skipped. The
          // reference is still cleared, so a later hide does nothing.
          if (!currentActivity.isFinishing() && !isDestroyed) {
            mSplashDialog.dismiss();
          }
          mSplashDialog = null;
        }
      }
    });
  }
  /**
   * On API 28 and above, lets the dialog window extend past the screen limits and into short-edge
   * display cutouts. Any exception is logged and the dialog keeps its default layout.
   */
  private static void setActivityAndroidP(Dialog dialog) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && dialog != null && dialog.getWindow() != null) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        dialog.getWindow().setAttributes(lp);
      }
    } catch (Exception e) {
      Log.e("Error: ActivityAndroidP", e.getMessage());
    }
  }
  /**
   * Records the activity, then does all view work on its UI thread. Failures on the UI thread fall
   * back to a static dialog. Failures before posting only mark the animation as finished.
   */
  public static void show(final Activity activity, final int resourceId, final boolean isDarkMode) {
    if (activity == null) return;
    try {
      mActivity = new WeakReference<>(activity);

      activity.runOnUiThread(
              new Runnable() {
                @Override
                public void run() {
                  try {
                    if (!activity.isFinishing()) {
                      if (mSplashDialog != null && mSplashDialog.isShowing()) {
                        mSplashDialog.dismiss();
                      }
                      // Dialog ===================================================
                      mSplashDialog = new Dialog(activity, resourceId);
                      // The layout must provide the celebrity_image, splash_logo and powered_by
                      // views. The code below finds them by ID and uses them without null checks.
                      mSplashDialog.setContentView(R.layout.launch_screen);
                      mSplashDialog.setCancelable(false);
                      // Only the dark-mode variant gets the cutout and no-limits window settings.
                      if(isDarkMode) {
                        setActivityAndroidP(mSplashDialog);
                      }
                      if (!mSplashDialog.isShowing()) {
                        mSplashDialog.show();
                      }
                      ImageView celebrityImage = mSplashDialog.findViewById(R.id.celebrity_image);
                      try {
                        File imageFile = new File(activity.getFilesDir() + File.separator + celebrityImageName);
                        celebrityImage.setImageResource(R.drawable.splash_trust_factors);

                      } catch (Exception e) {
                        celebrityImage.setImageResource(R.drawable.splash_trust_factors);
                        ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(new Throwable("SplashScreen: celebrityImage"+e.getMessage()));
                      }
                      final ImageView splash_logo = mSplashDialog.findViewById(R.id.splash_logo),
                              celebrity_image = mSplashDialog.findViewById(R.id.celebrity_image),
                              powered_by = mSplashDialog.findViewById(R.id.powered_by);




                      //Animation Code=============================================================

                      OvershootInterpolator interpolator = new OvershootInterpolator(.5f);


                      final Animation splashLogoAnimation = AnimationUtils.loadAnimation(mActivity.get(),R.anim.transparent_to_opaque);
                      final Animation celebrityImageAnimation = AnimationUtils.loadAnimation(mActivity.get(),R.anim.slide_scale);
                      final Animation poweredByAnimation = AnimationUtils.loadAnimation(mActivity.get(),R.anim.slide_to_opaque);

                      celebrityImageAnimation.setInterpolator(interpolator);
                      celebrityImageAnimation.setDuration(splashScreenAnimationTime);

                      splashLogoAnimation.setInterpolator(interpolator);
                      splashLogoAnimation.setDuration(splashScreenAnimationTime);

                      poweredByAnimation.setInterpolator(interpolator);
                      poweredByAnimation.setDuration(splashScreenAnimationTime);

                      // Only the celebrity image animation drives the timing fields read by
                      // hide(Promise). The other two animations have no listener.
                      celebrityImageAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                          // Sets the predicted end time. For example, a start at 1,000,000 ms
                          // gives 1,000,700.
                          splashScreenAnimationEndTime = System.currentTimeMillis() + splashScreenAnimationTime;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                          isSplashScreenAnimationEnd = true;
                          splashScreenAnimationEndTime = 0L;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                      });

                      // This Handler is created inside the UI-thread runnable, so the delayed task
                      // also runs on the UI thread. There it can touch the dialog's views.
                      Handler handler = new Handler();
                      handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          try {
                            // Views are made visible right before their animations start, so they
                            // first appear already animating.
                            celebrity_image.setVisibility(View.VISIBLE);
                            powered_by.setVisibility(View.VISIBLE);
                            powered_by.startAnimation(poweredByAnimation);
                            splash_logo.startAnimation(splashLogoAnimation);
                            celebrity_image.startAnimation(celebrityImageAnimation);
                          } catch (Exception e){
                            ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(new Throwable("SplashScreen: Animation"+e.getMessage()));
                          }
                        }
                      }, postDelayedAnimationTime);
                      //End-Animation Code=============================================================
                    }
                  } catch (Exception e){
                    // Fallback path: builds the same dialog again without animations and shows the
                    // images at once. It then marks the animation as finished so the next
                    // hide(Promise) dismisses straight away.
                    if (!activity.isFinishing()) {
                      if (mSplashDialog != null && mSplashDialog.isShowing()) {
                        mSplashDialog.dismiss();
                      }
                      // Dialog ===================================================
                      mSplashDialog = new Dialog(activity, resourceId);
                      mSplashDialog.setContentView(R.layout.launch_screen);
                      mSplashDialog.setCancelable(false);
                      if(isDarkMode) {
                        setActivityAndroidP(mSplashDialog);
                      }
                      if (!mSplashDialog.isShowing()) {
                        mSplashDialog.show();
                      }
                      ImageView celebrity_image = mSplashDialog.findViewById(R.id.celebrity_image),
                              powered_by = mSplashDialog.findViewById(R.id.powered_by);

                      celebrity_image.setImageResource(R.drawable.splash_trust_factors);

                      celebrity_image.setVisibility(View.VISIBLE);
                      powered_by.setVisibility(View.VISIBLE);
                    }
                    isSplashScreenAnimationEnd = true;
                    splashScreenAnimationEndTime = 0L;
                    ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(new Throwable("SplashScreen: Run"+e.getMessage()));
                  }
                }
              });
    } catch(Exception e) {
      // Reached only if storing the activity or posting the runnable throws. No dialog is created,
      // and hide(Promise) will still resolve 0.
      isSplashScreenAnimationEnd = true;
      splashScreenAnimationEndTime = 0L;
      Log.e("SplashScreen: Show", e.getMessage());
      ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(new Throwable("SplashScreen: Show"+e.getMessage()));
    }
  }

  /**
   * Show the splash screen dialog.
   *
   * @param activity The Activity instance
   * @param isDarkMode whether to use the dark-mode theme and the display cutout layout
   */
  public static void show(final Activity activity, final boolean isDarkMode) {
    // Dark mode selects the blue translucent-navigation theme, and light mode selects the red one.
    int resourceId = isDarkMode ? R.style.SplashScreen_Blue_TranslucentNavigation :
      R.style.SplashScreen_Red_TranslucentNavigation;
    show(activity, resourceId, isDarkMode);
  }

  public static void show(Activity activity) {
    // Defaults to the light theme without the cutout settings.
    show(activity, false);
  }


  @ReactMethod
  public void show() {
    // getCurrentActivity may return null, in which case show returns without doing anything.
    Activity activity = getCurrentActivity();
    show(activity);
  }

  @ReactMethod
  public void hide(Promise promise) {
    // Remaining time is clamped at 0. Before the celebrity animation starts, the end time is 0, so
    // the result is 0 and the dialog is hidden at once.
    long remainingAnimationTime = Math.max(splashScreenAnimationEndTime - System.currentTimeMillis(), 0L);
    // For example, with an end time of 1,000,700 and a current time of 1,000,300, the remaining
    // time is 400. The promise resolves with the string "400" and the dialog stays up.
    if(isSplashScreenAnimationEnd || remainingAnimationTime == 0L){
      Activity activity = getCurrentActivity();
      hide(activity);
      // Resolves with the number 0 on dismissal but with a string in the else branch, so callers
      // receive mixed types.
      promise.resolve(0);
    } else {
      promise.resolve(Long.toString(remainingAnimationTime));
    }
  }
}
