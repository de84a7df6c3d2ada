package com.pelnetec.prime.modules;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.DistributeListener;
import com.microsoft.appcenter.distribute.ReleaseDetails;
import com.pelnetec.prime.R;
import com.pelnetec.prime.RestartActivity;
import com.pelnetec.prime.SplashActivity;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The app's jobs from SplashActivity's start, with the modules made by PrimeReactPackage. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
  private SplashActivity activity;
  private final Map<String, NativeModule> modules = new HashMap<>();
  private final List<Object> resolved = new ArrayList<>(), rejected = new ArrayList<>();
  private final Promise promise = new PromiseImpl(a -> resolved.add(a[0]), a -> rejected.add(a[0]));

  private <T> T start(int restartCount, String module) {
    activity = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("restart_count", restartCount))
        .setup().get();
    ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
    for (NativeModule m : new PrimeReactPackage().createNativeModules(context)) modules.put(m.getName(), m);
    context.onHostResume(activity);
    return (T) modules.get(module);
  }

  @Test
  public void packageRegistersAllTenModules() {
    start(0, null);
    assertEquals(10, modules.size());
    assertTrue(modules.get("PlaystoreInAppUpdateModule") instanceof PlaystoreInAppUpdateModule);
  }

  private static void frames(int count) {
    for (int i = 0; i < count; i++) ShadowLooper.idleMainLooper(16, MILLISECONDS);
  }

  @Test
  public void splashAnimatesAfter800msAndHideWaitsForTheAnimation() {
    ShadowChoreographer.setPaused(true); // frames come as the clock moves, not all at once
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    SplashScreenModule splash = start(0, "SplashScreenModule");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    View celebrity = dialog.findViewById(R.id.celebrity_image);
    frames(49); // 784 ms
    assertNull(celebrity.getAnimation());
    frames(3);
    assertEquals(View.VISIBLE, celebrity.getVisibility());
    splash.hide(promise);
    long remaining = Long.parseLong((String) resolved.get(0));
    assertTrue(remaining > 0 && remaining <= 700);
    assertTrue(dialog.isShowing());
    frames(45);
    splash.hide(promise);
    assertEquals(0, resolved.get(1));
    assertFalse(dialog.isShowing());
  }
}
