/*
 * Field initializers run before the constructor, so the activity is built and set up before the
 * host is resumed with it. The modules are created only after that resume. Settled gives each
 * promise its own capture, so tests can read the resolve value or the full reject arguments.
 */
package com.pelnetec.prime.modules;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.pelnetec.prime.SplashActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's modules, created through its package on a context whose host has resumed SplashActivity. */
final class HostedModules {
    final Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final List<NativeModule> modules;

    HostedModules() {
        context.onHostResume(activity);
        modules = new PrimeReactPackage().createNativeModules(context);
    }

    /** Calls a @ReactMethod by name, as the bridge does: by reflection, without lifting access checks. */
    void call(String module, String method, Object... args) throws Exception {
        for (NativeModule m : modules) {
            if (!m.getName().equals(module)) continue;
            // getDeclaredMethods lists only the module class's own methods, so a @ReactMethod
            // declared in a superclass is not found. The first method matching name, argument
            // count and annotation wins.
            for (Method candidate : m.getClass().getDeclaredMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length
                        && candidate.isAnnotationPresent(ReactMethod.class)) {
                    candidate.invoke(m, args);
                    return;
                }
            }
        }
        // Reached when no module has that name, or none of its methods qualifies.
        throw new NoSuchMethodException(module + "." + method);
    }

    List<Object[]> events() {
        // Each entry is one emit: the event name at index 0 and the payload at index 1.
        return context.getJSModule(RCTDeviceEventEmitter.class).events;
    }

    /** A JavaScript promise: what it was resolved with, or rejected with (code, message, throwable). */
    static final class Settled {
        Object[] resolved, rejected;
        /**
         * Each callback replaces its array, so a promise settled twice keeps only the last
         * arguments; both arrays stay null until it settles.
         */
        final Promise promise = new PromiseImpl(a -> resolved = a, a -> rejected = a);

        Object value() {
            // Fails on a rejection, and throws NullPointerException if the promise never settled.
            assertEquals(null, rejected);
            return resolved[0];
        }
    }
}
