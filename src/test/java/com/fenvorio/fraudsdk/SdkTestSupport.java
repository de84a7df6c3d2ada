package com.fenvorio.fraudsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.robolectric.RuntimeEnvironment;

/** Device set-up shared by the SDK tests: a WorkManager for tests, the app's signer and code file. */
public final class SdkTestSupport {
    /** The port of the settings' baseurl (fraudsdk.properties). */
    public static final int PORT = 28517;
    /** A self-signed EC certificate, CN=t, standing as the app's signer. */
    private static final String CERT = "MIIBcDCCARWgAwIBAgIUE44rA1yRVfpBd2k5reSyNJIYEJwwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAgFw0yNjEyMTUyMjM4MjhaGA8yMTI2MTEyMTIyMzgyOFowDDEKMAgGA1UEAwwBdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABIh9YJdLuG8bVvIqaU6yoeCoV6hZFwcMWZ2PUXgwzQzdxAnxyxsZp0SBJePxOh83PYSmz7LCH20XczugOdQCc2mjUzBRMB0GA1UdDgQWBBQBRbt4kpyqOF1pHAvUzxYfQz2umjAfBgNVHSMEGDAWgBQBRbt4kpyqOF1pHAvUzxYfQz2umjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0kAMEYCIQCgu9wI925lzpr7NUDRj7iJz3rWmmr0+hfymZmBxxcC0AIhAIts96ZZ6Bfqh6Aqbxh651yO+tD83T8HT9NzH1i3xKK8";
    // Expected values worked out apart from the code (Python): AppSignatureHasher's value for
    // CERT; SHA-256 of the code file "sdk-code"; HmacSHA256 with key "H" of each hex/text.
    public static final String APP_SIGNATURE = "FjU6dtozNzLk08wd/E0G883iVOiH2b/TqSTV//HmF3o";
    public static final String CODE_SHA256 = "3fd89957bcf5c564f669ea48322b1daefbcf47e8430a314fd10eaee4a872a9da";
    public static final String CODE_HMAC = "4ee6e991c9c8a41a7ca4bbeb6d47fd20f858e742ccd5bdfe0ec6332c5f98c8d2";
    public static final String APP_HMAC = "066bc8bdcc02baaf7d86ef36fae337425cbbc1c489e8d79d166cd14a59e8f253";

    public static Context setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        PackageInfo pi = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        pi.signingInfo = new SigningInfo();
        shadowOf(pi.signingInfo).setSignatures(new Signature[]{new Signature(Base64.getDecoder().decode(CERT))});
        codeFile(ctx, "sdk-code");
        return ctx;
    }

    public static void codeFile(Context ctx, String content) throws Exception {
        File f = File.createTempFile("base", ".apk");
        Files.writeString(f.toPath(), content);
        ctx.getApplicationInfo().sourceDir = f.getPath();
    }

    public static void install(Context ctx, String packageName) {
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        shadowOf(ctx.getPackageManager()).installPackage(p);
    }

    /** Enqueues one request and returns its info once WorkManager ran it. */
    public static WorkInfo run(Context ctx, Class<? extends ListenableWorker> worker, Data input) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input).build();
        WorkManager.getInstance(ctx).enqueue(request).getResult().get();
        return WorkManager.getInstance(ctx).getWorkInfoById(request.getId()).get();
    }

    /** The entries FraudDataStore logged at a level: warnings, errors or exceptions. */
    public static String logs(Context ctx, String level) {
        return ctx.getSharedPreferences("fraud_data_store", Context.MODE_PRIVATE).getString(level, "");
    }
}
