/*
 * Drives the app's React Native modules from a real SplashActivity start. start builds the
 * activity with a restart_count extra, creates every module from PrimeReactPackage on a fresh
 * ReactApplicationContext, resumes the host, and returns the requested module by its bridge name.
 * One shared PromiseImpl appends every resolve value to resolved and every reject code to
 * rejected, so assertions index those lists in call order. The crash tests replace the default
 * uncaught-exception handler and restore the JVM's own in finally.
 */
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
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.microsoft.appcenter.AppCenter;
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
  private ReactApplicationContext context;
  private final Map<String, NativeModule> modules = new HashMap<>();
  private final List<Object> resolved = new ArrayList<>(), rejected = new ArrayList<>();
  /**
   * PromiseImpl hands its arguments over as an array, and only the first is kept: the value for a
   * resolve, the error code for a reject.
   */
  private final Promise promise = new PromiseImpl(a -> resolved.add(a[0]), a -> rejected.add(a[0]));

  /**
   * Resuming the host only after the modules exist makes activity the context's current activity
   * for every later call. The unchecked cast yields null for an unknown or null name.
   */
  private <T> T start(int restartCount, String module) {
    activity = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("restart_count", restartCount))
        .setup().get();
    context = new ReactApplicationContext(activity.getApplication());
    for (NativeModule m : new PrimeReactPackage().createNativeModules(context)) modules.put(m.getName(), m);
    context.onHostResume(activity);
    return (T) modules.get(module);
  }

  @Test
  public void packageRegistersAllTenModules() {
    start(0, null);
    // The map is keyed by getName, so ten entries also prove the ten bridge names are distinct; a
    // duplicate name would overwrite an entry and lower the count.
    assertEquals(10, modules.size());
    assertTrue(modules.get("PlaystoreInAppUpdateModule") instanceof PlaystoreInAppUpdateModule);
  }

  /**
   * Each step advances the paused main-looper clock by 16 ms, so count frames move time by count ×
   * 16 ms; for example, 52 frames give 832 ms.
   */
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
    // Before the 800 ms delay has passed, no animation has been attached to the image.
    assertNull(celebrity.getAnimation());
    // Three more frames reach 832 ms, past the delay, and the image is visible.
    frames(3);
    assertEquals(View.VISIBLE, celebrity.getVisibility());
    // hide during the animation resolves with the remaining milliseconds as a String, between 1
    // and 700, and leaves the dialog showing.
    splash.hide(promise);
    long remaining = Long.parseLong((String) resolved.get(0));
    assertTrue(remaining > 0 && remaining <= 700);
    assertTrue(dialog.isShowing());
    // 45 frames add 720 ms, more than the 700 ms bound. The next hide therefore resolves with the
    // Integer 0 and dismisses the dialog at once.
    frames(45);
    splash.hide(promise);
    assertEquals(0, resolved.get(1));
    assertFalse(dialog.isShowing());
  }

  @Test
  public void showingTheSplashAgainDismissesTheDialogItReplaces() {
    SplashScreenModule splash = start(0, "SplashScreenModule");
    Dialog first = ShadowDialog.getLatestDialog();
    // show creates a new dialog and must dismiss the one already showing; the latest dialog is
    // then the new one.
    splash.show();
    assertFalse(first.isShowing());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  /**
   * Starts the app with the given restart_count and installs the module's handler, with
   * SQLiteFullException as the only known trace fragment. The handler set just before becomes the
   * previous handler the module chains to, so any crash it passes on lands in earlier.
   */
  private Thread.UncaughtExceptionHandler install(int restartCount, List<Throwable> earlier) {
    NativeExceptionHandlerModule module = start(restartCount, "NativeExceptionHandler");
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> earlier.add(e));
    WritableArray fragments = Arguments.createArray();
    fragments.pushString("SQLiteFullException");
    module.setHandlerforNativeException(fragments);
    return Thread.getDefaultUncaughtExceptionHandler();
  }

  /** Runs the crash; the handler's System.exit is stopped (a SecurityManager still works on Java 17). */
  private static Integer crash(Thread.UncaughtExceptionHandler handler, Throwable throwable) {
    // A one-element array lets the anonymous SecurityManager record the exit status. null means
    // System.exit was never reached.
    Integer[] exit = {null};
    System.setSecurityManager(new SecurityManager() {
      // Allowing every other permission keeps the handler's other work unaffected while the
      // manager is installed.
      @Override public void checkPermission(Permission perm) {}
      // Throwing here stops the exit so the test JVM keeps running; the SecurityException is
      // swallowed below.
      @Override public void checkExit(int status) { exit[0] = status; throw new SecurityException(); }
    });
    try {
      handler.uncaughtException(Thread.currentThread(), throwable);
    } catch (SecurityException exited) {
    } finally {
      // Removing the manager in finally keeps it from reaching later tests.
      System.setSecurityManager(null);
    }
    return exit[0];
  }

  @Test
  public void nativeCrashWithKnownTraceRestartsUpToFiveTimes() {
    Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    List<Throwable> earlier = new ArrayList<>();
    try {
      Thread.UncaughtExceptionHandler handler = install(2, earlier);
      Throwable other = new IllegalStateException("other");
      // A crash whose message chain holds no known fragment goes to the previous handler, and no
      // exit happens.
      assertNull(crash(handler, other));
      assertEquals(List.of(other), earlier);

      // The fragment sits only in the cause's message, so the cause chain is searched. The handler
      // logs under the Crashlytics tag with the restart count, finishes the activity and exits
      // with status 0.
      assertEquals(Integer.valueOf(0), crash(handler, new RuntimeException(new IllegalStateException("SQLiteFullException"))));
      assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable.getMessage().endsWith("Restart Count = 2"));
      assertTrue(activity.isFinishing());
      // The restart goes through RestartActivity with the same count 2. RestartActivity finishes
      // itself after starting SplashActivity with the count raised to 3.
      Intent restart = shadowOf(activity).getNextStartedActivity();
      assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
      assertEquals(2, restart.getIntExtra("restart_count", -1));
      RestartActivity restarting = Robolectric.buildActivity(RestartActivity.class, restart).create().get();
      assertTrue(restarting.isFinishing());
      Intent again = shadowOf(restarting).getNextStartedActivity();
      assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
      assertEquals(3, again.getIntExtra("restart_count", -1));

      earlier.clear();
      // At restart count 5, even a known crash is handed on without exiting, which caps the number
      // of restarts.
      Throwable fifth = new RuntimeException("SQLiteFullException");
      assertNull(crash(install(5, earlier), fifth));
      assertEquals(List.of(fifth), earlier);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }
  }

  @Test
  public void handlersInstalledTwiceChainAndACrashWithNoActivityIsHandedOn() {
    Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    List<Throwable> earlier = new ArrayList<>();
    try {
      install(0, earlier);
      ((NativeExceptionHandlerModule) modules.get("NativeExceptionHandler")).setHandlerforNativeException(Arguments.createArray());
      Throwable other = new IllegalStateException("other");
      assertNull(crash(Thread.getDefaultUncaughtExceptionHandler(), other));
      assertEquals(List.of(other), earlier);

      // With the host destroyed there is no current activity, so even a known crash is passed on
      // without exiting.
      context.onHostDestroy();
      Throwable known = new RuntimeException("SQLiteFullException");
      assertNull(crash(Thread.getDefaultUncaughtExceptionHandler(), known));
      assertEquals(List.of(other, known), earlier);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }
  }

  @Test
  public void distributeRejectsUntilAReleaseThenInstallsOrPostpones() throws Exception {
    DistributeModule distribute = start(0, "DistributeRetriever");
    distribute.checkForUpdate(promise);
    // Before any release has been reported, checkForUpdate rejects with UPDATE_NOT_AVAILABLE.
    assertEquals("UPDATE_NOT_AVAILABLE", rejected.get(0));

    // The listener is read from Distribute's private mListener field and given a release directly;
    // only getShortVersion is overridden.
    DistributeListener listener = ReflectionHelpers.getField(Distribute.getInstance(), "mListener");
    listener.onReleaseAvailable(activity, new ReleaseDetails() {
      @Override public String getShortVersion() { return "2.1"; }
    });
    distribute.checkForUpdate(promise);
    assertEquals("2.1", ((ReadableMap) resolved.get(0)).toHashMap().get("shortVersion"));

    // installUpdate turns a path under the files directory into a content URI from the app's
    // fileprovider authority. It opens that URI as a package archive and then resolves true.
    distribute.installUpdate(activity.getFilesDir() + "/update.apk", promise);
    Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("content://com.pelnetec.prime.fileprovider/files/update.apk", install.getDataString());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(true, resolved.get(1));

    // Idling the main looper lets remindLater's work run. With verbose logging on, its first trace
    // under the Distribute tag is the disabled message.
    AppCenter.setLogLevel(Log.VERBOSE);
    distribute.remindLater();
    ShadowLooper.idleMainLooper();
    assertEquals("Distribute is disabled", ShadowLog.getLogsForTag("AppCenterDistribute").get(0).msg);
  }

  @Test
  public void upiAppsAreListedWithNameAndIconOrRejected() {
    InstalledAppRetrieverRNModule retriever = start(0, "InstalledAppRetriever");
    retriever.fetchInstalledUPIApps(promise);
    assertEquals("FAILED_TO_FETCH_APK", rejected.get(0));

    for (String app : new String[] {"com.upi.one", "com.upi.two"}) {
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      info.activityInfo.packageName = app;
      info.activityInfo.name = app + ".Pay";
      info.activityInfo.applicationInfo = new ApplicationInfo();
      info.activityInfo.applicationInfo.packageName = app;
      // The label is padded with spaces so the expected appName shows it is trimmed.
      info.activityInfo.applicationInfo.nonLocalizedLabel = " Pay " + app + " ";
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse("upi://pay")), info);
    }
    retriever.fetchInstalledUPIApps(promise);
    List<Object> apps = ((ReadableArray) resolved.get(0)).toArrayList();
    assertEquals(2, apps.size());
    Map<String, Object> second = ((ReadableMap) apps.get(1)).toHashMap();
    assertEquals("com.upi.two", second.get("packageName"));
    assertEquals("Pay com.upi.two", second.get("appName"));
    // Bytes 1 to 3 of any PNG file spell PNG, so reading them from the decoded Base64 icon shows
    // the icon is encoded as PNG.
    assertEquals("PNG", new String(Base64.decode((String) second.get("icon"), 0), 1, 3));
  }

  @Test
  public void wifiInfoAsJsonAndEmptyValuesForAnUnknownSsid() throws Exception {
    WifiInfoModule wifi = start(0, "WifiInfoModule");
    WifiManager manager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    shadowOf(manager).setScanResults(List.of());
    // With no connection info and no scan results, SSID and BSSID come back as empty strings and
    // the link speed as 0.
    wifi.findConnectedWifiInfo(promise);
    JSONObject unknown = new JSONObject((String) resolved.get(0));
    assertEquals("", unknown.getString("SSID"));
    assertEquals("", unknown.getString("BSSID"));
    assertEquals(0, unknown.getInt("txLinkSpeed"));

    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("home");
    shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
    shadowOf(info).setRssi(-55);
    shadowOf(info).setNetworkId(7);
    shadowOf(info).setMacAddress("02:00:00:00:00:01");
    ReflectionHelpers.callInstanceMethod(info, "setTxLinkSpeedMbps", ReflectionHelpers.ClassParameter.from(int.class, 433));
    shadowOf(manager).setConnectionInfo(info);
    ScanResult other = ShadowScanResult.newInstance("x", "11:11:11:11:11:11", "", -70, 2412);
    ScanResult match = ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:ff", "", -55, 5180);
    // The centre frequencies come from the scan result whose BSSID matches the connection, so
    // other's centerFreq0 of 1 must not appear.
    other.centerFreq0 = 1;
    match.centerFreq0 = 5210;
    match.centerFreq1 = 5290;
    shadowOf(manager).setScanResults(List.of(other, match));
    wifi.findConnectedWifiInfo(promise);
    JSONObject json = new JSONObject((String) resolved.get(1));
    // The SSID keeps the surrounding quotes that WifiInfo adds to a UTF-8 name.
    assertEquals("\"home\"", json.getString("SSID"));
    assertEquals("aa:bb:cc:dd:ee:ff", json.getString("BSSID"));
    assertEquals(-55, json.getInt("RSSI"));
    assertEquals(7, json.getInt("netId"));
    assertEquals("02:00:00:00:00:01", json.getString("MAC"));
    assertEquals(433, json.getInt("txLinkSpeed"));
    assertEquals(5210, json.getInt("centerFreq0"));
    assertEquals(5290, json.getInt("centerFreq1"));
  }
}
