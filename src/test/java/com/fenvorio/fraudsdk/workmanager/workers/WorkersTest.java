/*
 * Runs each fraud-SDK worker under Robolectric through the shared run helper and checks both its
 * output Data and the values it writes into the FraudDataStore record. edit loads, changes and
 * saves the record so a test can seed state before a worker starts. out runs a worker that must
 * succeed and returns its output. Every test starts with release-keys build tags, because the root
 * check reads them and several tests change them.
 */
package com.fenvorio.fraudsdk.workmanager.workers;

import static com.fenvorio.fraudsdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;

import com.fenvorio.fraudsdk.BOOL_STATUS;
import com.fenvorio.fraudsdk.FD_DATA_TYPE;
import com.fenvorio.fraudsdk.FD_SUB_DATA_DETAIL_TYPE;
import com.fenvorio.fraudsdk.NETWORK_DETAILS_TYPE;
import com.fenvorio.fraudsdk.WORKER_STATUS;
import com.google.gson.Gson;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import storage.FraudDataStore;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private Context ctx;
    private FraudDataStore store;

    @Before
    public void setUp() throws Exception {
        ctx = com.fenvorio.fraudsdk.SdkTestSupport.setUp();
        store = new FraudDataStore(ctx);
        ShadowBuild.setTags("release-keys");
    }

    /**
     * The record is saved after the change so that a worker started afterwards finds the seeded
     * values in the store.
     */
    private void edit(Consumer<FD_DATA_TYPE> change) {
        FD_DATA_TYPE fd = store.load();
        change.accept(fd);
        store.save(fd);
    }

    /**
     * SUCCEEDED is asserted before returning, so a failing worker stops the test here rather than
     * later at a missing output key.
     */
    private Data out(Class<? extends ListenableWorker> worker) throws Exception {
        WorkInfo info = run(ctx, worker, Data.EMPTY);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        return info.getOutputData();
    }

    @Test
    public void installerIsTheInstallingPackageOrAnError() throws Exception {
        // With no install source recorded, the worker still succeeds and reports installerError.
        // Once the package manager shadow records an installing package, that package name comes
        // back under installer.
        assertNotNull(out(FetchInstallerWorker.class).getString("installerError"));
        shadowOf(ctx.getPackageManager()).setInstallSourceInfo(ctx.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("com.android.vending", out(FetchInstallerWorker.class).getString("installer"));
    }

    @Test
    public void networkDetailsHoldTheWlan0Address() throws Exception {
        NETWORK_DETAILS_TYPE nd = new Gson().fromJson(out(NetworkDetailWorker.class).getString("networkDetails"), NETWORK_DETAILS_TYPE.class);
        // The expected MAC is built the way the worker formats it: each hardware-address byte as
        // two uppercase hex digits followed by a colon, so bytes 0x0A, 0xFF give "0A:FF:". With no
        // wlan0 interface, or no hardware address, it stays the empty string.
        StringBuilder expected = new StringBuilder();
        NetworkInterface wlan0 = NetworkInterface.getByName("wlan0");
        if (wlan0 != null && wlan0.getHardwareAddress() != null) {
            for (byte b : wlan0.getHardwareAddress()) expected.append(String.format("%02X:", b));
        }
        assertEquals(BOOL_STATUS.UNKNOWN, nd.isVpnActive());
        // The MAC result is itself JSON for an FD_SUB_DATA_DETAIL_TYPE, hence the second fromJson
        // before getResult.
        assertEquals(expected.toString(), new Gson().fromJson(nd.getMacAddress(), FD_SUB_DATA_DETAIL_TYPE.class).getResult());
    }

    @Test
    public void rootedWhenTestKeysOrRootAppElseNot() throws Exception {
        // release-keys with no root package installed gives NO. test-keys alone gives YES. With
        // release-keys restored, installing the named package is enough on its own. The last
        // verdict is also stored in the record as a BOOL_STATUS.
        assertEquals("NO", out(RootDetectionWorker.class).getString("isRooted"));
        ShadowBuild.setTags("test-keys");
        assertEquals("YES", out(RootDetectionWorker.class).getString("isRooted"));
        ShadowBuild.setTags("release-keys");
        install(ctx, "com.topjohnwu.magisk");
        assertEquals("YES", out(RootDetectionWorker.class).getString("isRooted"));
        assertEquals(BOOL_STATUS.YES, store.load().isRooted().getResult());
    }

    @Test
    public void sdkHashSignedWithTheRecordKeyOrErrorWithoutKey() throws Exception {
        // With no hmacKey in the record, the worker still succeeds but reports this error string
        // instead of a hash.
        assertEquals("hmac key generation failed", out(SdkSignatureWorker.class).getString("apkSignatureError"));
        edit(fd -> fd.setHmacKey("H"));
        // With key H the output is JSON pairing the HMAC and the SHA-256 from SdkTestSupport. The
        // same string is stored as sdkHashString, and the bare hash as sdkHashStringWithoutHM.
        String json = out(SdkSignatureWorker.class).getString("sdkHashString");
        assertEquals("{\"hmac\":\"" + CODE_HMAC + "\",\"hash\":\"" + CODE_SHA256 + "\"}", json);
        assertEquals(json, store.load().getSdkHashString().getResult());
        assertEquals(CODE_SHA256, store.load().getSdkHashStringWithoutHM());
    }

    @Test
    public void storedResultsReusedOnlyAfterASuccessAndNoNewApp() throws Exception {
        // First pass: the record holds SUCCEEDED results but successCounter is still 0, so both
        // workers recompute. test-keys gives YES, and the fresh hash replaces old and cached.
        ShadowBuild.setTags("test-keys");
        edit(fd -> {
            fd.setHmacKey("H");
            fd.setRooted(new FD_SUB_DATA_DETAIL_TYPE<>(BOOL_STATUS.NO, null, WORKER_STATUS.SUCCEEDED));
            fd.setSdkHashString(new FD_SUB_DATA_DETAIL_TYPE<>("old", null, WORKER_STATUS.SUCCEEDED));
            fd.setSdkHashStringWithoutHM("cached");
        });
        assertEquals("YES", out(RootDetectionWorker.class).getString("isRooted"));
        assertTrue(out(SdkSignatureWorker.class).getString("sdkHashString").contains(CODE_SHA256));

        // Second pass: successCounter 1 makes the workers reuse stored values. isRooted and the
        // cached hash are seeded again because the first pass overwrote them, so NO comes back
        // despite test-keys.
        edit(fd -> {
            fd.setSuccessCounter(1);
            fd.setRooted(new FD_SUB_DATA_DETAIL_TYPE<>(BOOL_STATUS.NO, null, WORKER_STATUS.SUCCEEDED));
            fd.setSdkHashStringWithoutHM("cached");
        });
        assertEquals("NO", out(RootDetectionWorker.class).getString("isRooted"));
        assertTrue(out(SdkSignatureWorker.class).getString("sdkHashString").contains("\"hash\":\"cached\""));

        // Third pass: flagging a new app install forces both workers to recompute, even though the
        // counter is set.
        edit(fd -> fd.setAnyNewAppInstalled(true));
        assertEquals("YES", out(RootDetectionWorker.class).getString("isRooted"));
        assertTrue(out(SdkSignatureWorker.class).getString("sdkHashString").contains(CODE_SHA256));
    }

    @Test
    public void initFillsTheRecordWithSettingsAndServerKeys() throws Exception {
        // Version name 2.5 and version code 7 are set on the package info. build_env debug is the
        // environment in which the worker finds a base URL; with staging it fails further down.
        PackageInfo pi = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        pi.versionName = "2.5";
        pi.setLongVersionCode(7);
        edit(fd -> fd.setBuild_env("debug"));
        try (MockWebServer server = new MockWebServer()) {
            // The key server's one response supplies hmk and mk, which end up as the record's
            // hmacKey and mKey.
            server.enqueue(new MockResponse().setBody("{\"hmk\":\"H\",\"mk\":\"M\"}"));
            server.start(PORT);
            assertEquals(WorkInfo.State.SUCCEEDED, run(ctx, InitWorker.class, Data.EMPTY).getState());
            FD_DATA_TYPE fd = store.load();
            // Expected in order: versionName, the long version code as a string, the brand, the
            // local access key, then the two keys from the server.
            assertEquals(Arrays.asList("2.5", "7", "prime", "local-access-key", "H", "M"), Arrays.asList(
                    fd.getReleaseName(), fd.getReleaseVersion(), fd.getBrand(), fd.getAccessKey(), fd.getHmacKey(), fd.getMKey()));
            // The key request goes to /fd/keys and carries the record's new worker session id as
            // request-id, the version code as app-version, and the access key.
            RecordedRequest r = server.takeRequest();
            assertEquals("/fd/keys", r.getPath());
            assertNotNull(fd.getWorkerSessionId());
            assertEquals(fd.getWorkerSessionId(), r.getHeader("request-id"));
            assertEquals("7", r.getHeader("app-version"));
            assertEquals("local-access-key", r.getHeader("accessKey"));
        }
    }

    @Test
    public void initFailsOnAMissingSettingOrAKeyServerError() throws Exception {
        // staging has no base URL configured, so the worker fails and logs a warning without
        // sending any request.
        edit(fd -> fd.setBuild_env("staging"));
        assertEquals(WorkInfo.State.FAILED, run(ctx, InitWorker.class, Data.EMPTY).getState());
        assertTrue(logs(ctx, "warnings").contains("baseurlFD system properties not set properly"));

        edit(fd -> fd.setBuild_env("debug"));
        try (MockWebServer server = new MockWebServer()) {
            // A 500 from the key server fails the worker. The log line joins the text and the
            // status code with no space, and no hmacKey is stored.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.start(PORT);
            assertEquals(WorkInfo.State.FAILED, run(ctx, InitWorker.class, Data.EMPTY).getState());
        }
        assertTrue(logs(ctx, "exceptions").contains("request failed with status code500"));
        assertNull(store.load().getHmacKey());
    }

    @Test
    public void storeLoaderLogsAnUnknownKeyAndStillSucceeds() throws Exception {
        // An unknown requestString is logged under errors, yet the worker succeeds and echoes the
        // string back in its output.
        WorkInfo info = run(ctx, StoreLoaderWorker.class, new Data.Builder().putString("requestString", "nope").build());
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals("nope", info.getOutputData().getString("requestString"));
        assertTrue(logs(ctx, "errors").contains("fd data not found"));
    }
}
