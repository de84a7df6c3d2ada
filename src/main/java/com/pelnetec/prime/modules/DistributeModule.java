/*
 * Bridges app-update handling to JavaScript under the name DistributeRetriever. checkForUpdate
 * hands over whatever update details the UpdateDetailsProvider singleton holds, installUpdate
 * opens the system package installer on a downloaded APK path, and remindLater tells App Center
 * Distribute that the user postponed the update. installUpdate uses the application context saved
 * by the constructor both to build the file URI and to start the installer.
 */
package com.pelnetec.prime.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.UpdateAction;

import java.io.File;

import helpers.UpdateDetailsProvider;

public class DistributeModule extends ReactContextBaseJavaModule {

    private Context context = null;
    public DistributeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "DistributeRetriever";
    }

    @ReactMethod
    public void checkForUpdate(Promise promise) {
        try {
            // Resolves with the stored details when there are any, and rejects with
            // UPDATE_NOT_AVAILABLE when the provider holds null.
            if (UpdateDetailsProvider.getInstance().getDetails() != null) {
                promise.resolve(UpdateDetailsProvider.getInstance().getDetails());
            } else {
                promise.reject("UPDATE_NOT_AVAILABLE", "Update details not available");
            }
        } catch (Exception e) {
            Log.e("Error",e.getMessage());
        }
    }

    @ReactMethod
    public void installUpdate(String filePath, Promise promise) {
        Intent i = new Intent();
        // The installer is started from the application context rather than an activity, and
        // Android allows that only with FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);

        File file = new File(filePath);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = context.getPackageName() + ".fileprovider";
                uri = FileProvider.getUriForFile(context,authority, file);
            } else {

                uri = Uri.fromFile(file);
            }

            i.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(i);
            // Resolves true as soon as the installer is launched, not when installation finishes.
            // Any exception above rejects instead, including FileProvider refusing a path outside
            // its configured paths.
            promise.resolve(true);

        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void remindLater() {
        Distribute.notifyUpdateAction(UpdateAction.POSTPONE);
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
