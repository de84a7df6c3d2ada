/*
 * Lets JavaScript install a process-wide uncaught-exception handler that restarts the app instead
 * of crashing when the crash's stack trace contains one of a given set of strings.
 * setHandlerforNativeException converts the JavaScript array to a string list and snapshots both
 * the current default handler and SplashActivity's restart count. It then installs a new default
 * handler that closes over all three. A matching crash is reported to Crashlytics and relaunches
 * the app through RestartActivity, passing the count along; any other crash goes to the handler
 * that was in place before.
 */
package com.pelnetec.prime.modules;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;
import com.pelnetec.prime.RestartActivity;
import com.pelnetec.prime.SplashActivity;

import io.invertase.firebase.crashlytics.ReactNativeFirebaseCrashlyticsNativeHelper;

import java.util.ArrayList;
import java.util.List;

public class NativeExceptionHandlerModule extends ReactContextBaseJavaModule {

    private Activity activity;
    private Thread.UncaughtExceptionHandler originalHandler;
    public NativeExceptionHandlerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        return "NativeExceptionHandler";
    }

    /**
     * Returns true on the first entry found anywhere in the trace as a substring; a null or empty
     * list matches nothing.
     */
    private boolean checkIfStackTracePresentInArr(String stackTrace, List<String> list){

        if(list == null)
            return false;

        for (int i=0; i< list.size(); i++){
            if(stackTrace.contains(list.get(i))){
                return true;
            }
        }

        return false;
    }

    private List<String> readableArrayToStringList(ReadableArray readableArray){

        if(readableArray == null)
            return  null;

        // Keeps the array's length and order, so each list entry lines up with the same JavaScript
        // index.
        List<String> listOfWords = new ArrayList<String>(readableArray.size());
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case String:
                    listOfWords.add(readableArray.getString(i));
                    break;
                default:
                    // Non-string entries become empty strings
                    listOfWords.add("");
            }
        }

        return listOfWords;
    }


    @ReactMethod
    public void setHandlerforNativeException(ReadableArray readableArray) {

        // Calling this method again chains the handlers, because the handler saved here is then
        // the one installed by the previous call.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler savedHandler = originalHandler;

        // The count is read once, when the handler is installed, not at crash time. The value
        // passed on is therefore the one SplashActivity held at setup.
        final int restartCount = SplashActivity.restartCount;
        final List<String> stackTraces = readableArrayToStringList(readableArray);

        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {

                String stackTrace = Log.getStackTraceString(throwable);
                if(checkIfStackTracePresentInArr(stackTrace,stackTraces)){
                    // At most five restarts: counts 0 to 4 restart, and 5 or more fall through to
                    // the saved handler, as does a crash while no activity is current.
                    if(restartCount < 5 && getCurrentActivity() != null) {
                        activity = getCurrentActivity();
                        // The recorded throwable wraps the original as its cause and appends the
                        // count to the message, e.g. "boom Restart Count = 2".
                        ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(new Throwable(throwable.getMessage() + " Restart Count = " + restartCount, throwable));
                        Intent intent = new Intent(activity, RestartActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("restart_count", restartCount);
                        // RestartActivity is started before the current activity is finished and
                        // the process exits, so the relaunch is already requested when the process
                        // ends.
                        activity.startActivity(intent);
                        activity.finish();
                        System.exit(0);
                        return;
                    }
                }

                // With no saved handler, this handler does nothing further with the crash.
                if(savedHandler != null) {
                    savedHandler.uncaughtException(thread, throwable);
                }
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(handler);

    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
