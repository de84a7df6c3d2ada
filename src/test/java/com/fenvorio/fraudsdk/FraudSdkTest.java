package com.fenvorio.fraudsdk;

import static com.fenvorio.fraudsdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fenvorio.fraudsdk.helpers.DATA_CPP;
import com.google.gson.Gson;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import storage.FraudDataStore;
import utils.PackageHasher;

@RunWith(RobolectricTestRunner.class)
public class FraudSdkTest {
    private final MockWebServer server = new MockWebServer();
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = SdkTestSupport.setUp();
        ShadowBuild.setTags("release-keys");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().equals("/fd/keys") ? "{\"hmk\":\"H\",\"mk\":\"M\"}" : "ok");
            }
        });
        server.start(PORT);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private FD_DATA_TYPE record() {
        return new FraudDataStore(ctx).load();
    }

    private void assertValidation(String path, FD_DATA_TYPE fd, String hmac, String hash) throws Exception {
        RecordedRequest r = server.takeRequest();
        assertEquals("POST " + path, r.getMethod() + " " + r.getPath());
        assertEquals(fd.getWorkerSessionId(), r.getHeader("request-id"));
        assertEquals("local-access-key", r.getHeader("accessKey"));
        String data = "{\"hmac\":\"" + hmac + "\",\"hash\":\"" + hash + "\"}";
        assertEquals(new Gson().toJson(new DATA_CPP(fd.getReleaseVersion(), "prime", data)), r.getBody().readUtf8());
    }

    @Test
    public void wholeRunFetchesKeysValidatesAndCounts() throws Exception {
        FraudSdk.start(ctx, "debug");

        FD_DATA_TYPE fd = record();
        assertEquals(1, fd.getSuccessCounter());
        assertEquals(PackageHasher.instance.computeAllPackagesHash(ctx), fd.getAllPackagesHash());
        assertNotNull(fd.getAllDataHash());
        assertEquals("GET /fd/keys", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
        assertValidation("/fd/sdk-signature", fd, CODE_HMAC, CODE_SHA256);
        assertValidation("/fd/apk-signature", fd, APP_HMAC, APP_SIGNATURE);
    }

    @Test
    public void laterRunsReuseStoredResultsUnlessANewAppWasInstalled() throws Exception {
        FraudSdk.start(ctx, "debug");
        ShadowBuild.setTags("test-keys");
        codeFile(ctx, "changed");

        FraudSdk.start(ctx, "debug");
        assertEquals(2, record().getSuccessCounter());
        assertEquals(4, server.getRequestCount());
        assertEquals(BOOL_STATUS.NO, record().isRooted().getResult());
        assertEquals(CODE_SHA256, record().getSdkHashStringWithoutHM());

        install(ctx, "com.example.added");
        FraudSdk.start(ctx, "debug");
        assertEquals(3, record().getSuccessCounter());
        assertEquals(7, server.getRequestCount());
        assertEquals(BOOL_STATUS.YES, record().isRooted().getResult());
        assertNotEquals(CODE_SHA256, record().getSdkHashStringWithoutHM());
    }
}
