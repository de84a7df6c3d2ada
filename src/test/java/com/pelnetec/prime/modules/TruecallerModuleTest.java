/*
 * Tests the OAuth sign-in module. isUsable reports through a callback whether any activity handles
 * the SIGN_IN action. requestTrueProfile starts that activity for result 100 with a state and a
 * PKCE code challenge. The result delivered under code 100 always resolves the promise with a map,
 * never rejects it, whether the sign-in succeeded, returned another state or failed.
 */
package com.pelnetec.prime.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class TruecallerModuleTest {
    /**
     * The action the module looks up and starts; installSignInApp registers an activity that
     * answers it.
     */
    private static final String SIGN_IN = "com.truecaller.android.sdk.oAuth.SIGN_IN";
    private final HostedModules host = new HostedModules();

    @Test
    public void isUsableAnswersThroughTheCallbackWhetherASignInAppIsInstalled() throws Exception {
        Object[] usable = new Object[1];
        // The lambda is cast to Callback so that the reflective call passes one argument matching
        // isUsable's single parameter.
        host.call("TruecallerModule", "isUsable", (Callback) a -> usable[0] = a[0]);
        assertEquals(false, usable[0]);
        installSignInApp();
        host.call("TruecallerModule", "isUsable", (Callback) a -> usable[0] = a[0]);
        assertEquals(true, usable[0]);
    }

    @Test
    public void grantForTheSameStateResolvesTheCodeAndVerifier() throws Exception {
        installSignInApp();
        HostedModules.Settled profile = new HostedModules.Settled();
        Intent request = request(profile);
        // The grant echoes the state the request carried, which is what lets it succeed.
        host.context.onActivityResult(host.activity, 100, Activity.RESULT_OK, new Intent()
                .putExtra("code", "auth-code").putExtra("state", request.getStringExtra("state"))
                .putExtra("scopes_granted", new String[] {"profile", "phone"}));

        // On success the map holds success true, the authorization code, the granted scopes as an
        // array, and the code verifier made for this request.
        Map<String, Object> map = ((ReadableMap) profile.value()).toHashMap();
        assertEquals(true, map.get("success"));
        assertEquals("auth-code", map.get("authorizationCode"));
        assertEquals(Arrays.asList("profile", "phone"), ((ReadableArray) map.get("scopesGranted")).toArrayList());
        // PKCE: the challenge sent is the S256 of the verifier handed to JavaScript
        byte[] s256 = MessageDigest.getInstance("SHA-256")
                .digest(((String) map.get("codeVerifier")).getBytes(StandardCharsets.US_ASCII));
        // URL-safe Base64 with no padding and no line breaks turns the 32-byte digest into 43
        // characters.
        assertEquals(Base64.encodeToString(s256, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                request.getStringExtra("code_challenge"));
    }

    @Test
    public void anotherStateOrAFailedSignInDoesNotSucceed() throws Exception {
        installSignInApp();
        HostedModules.Settled mismatch = new HostedModules.Settled();
        request(mismatch);
        // Any other state resolves with a map holding only the mismatch error, so JavaScript has
        // to inspect the keys rather than expect a rejection.
        host.context.onActivityResult(host.activity, 100, Activity.RESULT_OK,
                new Intent().putExtra("code", "auth-code").putExtra("state", "forged"));
        assertEquals(Map.of("error", "ERROR_TYPE_STATE_MISMATCH"), ((ReadableMap) mismatch.value()).toHashMap());

        HostedModules.Settled failed = new HostedModules.Settled();
        request(failed);
        // A cancel resolves with success false, and the error_message and error_code extras are
        // copied into the map.
        host.context.onActivityResult(host.activity, 100, Activity.RESULT_CANCELED,
                new Intent().putExtra("error_code", 2).putExtra("error_message", "User denied"));
        assertEquals(Map.of("success", false, "error", "User denied", "errorCode", 2),
                ((ReadableMap) failed.value()).toHashMap());
    }

    private void installSignInApp() {
        // addActivityIfNotPresent creates the activity, and the ResolveInfo makes it answer the
        // SIGN_IN intent, so the module sees an installed sign-in app.
        ShadowPackageManager pm = shadowOf(host.context.getPackageManager());
        ResolveInfo signIn = new ResolveInfo();
        signIn.activityInfo = pm.addActivityIfNotPresent(new ComponentName("com.example.signin", "SignIn"));
        pm.addResolveInfoForIntent(new Intent(SIGN_IN), signIn);
    }

    /** requestTrueProfile as JavaScript calls it; returns the sign-in request it started for result 100. */
    private Intent request(HostedModules.Settled profile) throws Exception {
        // The language en and the promise are requestTrueProfile's two arguments; the promise
        // stays pending until a result arrives.
        host.call("TruecallerModule", "requestTrueProfile", "en", profile.promise);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(SIGN_IN, started.intent.getAction());
        return started.intent;
    }
}
