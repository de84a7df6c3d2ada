package com.pelnetec.prime.modules;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import helpers.IconBase64Encoder;

public class InstalledAppRetrieverRNModule extends ReactContextBaseJavaModule {

    private static Promise callback;
    private  Context context = null;
    public InstalledAppRetrieverRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "InstalledAppRetriever";
    }

    @ReactMethod
    public void fetchInstalledUPIApps(Promise promise) {
        WritableNativeArray result = new WritableNativeArray();
        if(this.context != null) {

            Intent intent = new Intent();
            intent.setData(Uri.parse("upi://pay"));
            PackageManager packageManager = context.getPackageManager();
            // Without MATCH_DEFAULT_ONLY, activities that lack the default category are included
            // too. An app with several matching activities yields one entry per activity.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

            for(ResolveInfo resolveInfo : resolveInfoList) {
                WritableMap packageDetail = new WritableNativeMap();
                packageDetail.putString("packageName", resolveInfo.activityInfo.applicationInfo.packageName);
                String appName = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
                packageDetail.putString("appName", appName.trim());
                Drawable icon = packageManager.getApplicationIcon(resolveInfo.activityInfo.applicationInfo);
                // The drawable is turned into a string so the whole map can cross the bridge as
                // plain values.
                packageDetail.putString("icon", IconBase64Encoder.encode(icon));
                result.pushMap(packageDetail);

            }

        }

        // An empty list rejects with FAILED_TO_FETCH_APK rather than resolving an empty array, and
        // a null context leads to the same rejection. A null promise is left untouched.
        if(result.size() > 0 && promise != null) {
            promise.resolve(result);
        } else if(promise != null) {
            promise.reject("FAILED_TO_FETCH_APK", "something went wrong while fetching upi apks");
        }
    }


    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
