/*
 * Prepares the shared fraud-data record that later workers read. It loads the record from
 * FraudDataStore, marks work as running, and records the app version name and code, a new worker
 * session id, the brand and the access key. It then fetches the HMAC and M keys from the server,
 * sets the new-app flag and saves the record. Config values are read through ConfigReader for the
 * record's build environment. A missing value, or any throwable, is logged and fails the job
 * without saving, which stops chained work. The session id and brand must be set before
 * fetchCryptoKeys runs, because the call reads them back from the record.
 */
package com.fenvorio.fraudsdk.workmanager.workers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvorio.fraudsdk.BOOL_STATUS;
import com.fenvorio.fraudsdk.FD_DATA_TYPE;
import com.fenvorio.fraudsdk.WORKER_MANAGER_STATUS;
import com.fenvorio.fraudsdk.helpers.HttpRequestHandler;

import storage.FraudDataStore;
import storage.ConfigReader;

import utils.CryptoUtil;
import utils.PackageHasher;

public final class InitWorker extends Worker {

    private Context context;
    public InitWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            FraudDataStore store = new FraudDataStore(context);
            FD_DATA_TYPE fd_data = store.load();

            // The status is changed only in memory. It reaches storage only if the run gets as far
            // as store.save, so any early exit leaves the stored status as it was.
            fd_data.setWorkManagerStatus(WORKER_MANAGER_STATUS.RUNNING);

            // get apk version name
            String versionName =
                    context
                            .getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;

            // get apk version code
            Number versionCode;
            // Above O_MR1 (API 27) the long version code is read with getLongVersionCode. Older
            // devices read the int versionCode field. Both are boxed as a Number, so toString
            // gives plain digits such as "42".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                PackageInfo pInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);

                versionCode = pInfo.getLongVersionCode();
            } else {
                PackageInfo pInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);

                versionCode = pInfo.versionCode;
            }

            // A null version name is stored as the UNKNOWN text, so readers of this field never
            // get null.
            fd_data.setReleaseName(
                    versionName == null ?
                            BOOL_STATUS.UNKNOWN.toString() : versionName
            );
            fd_data.setReleaseVersion(versionCode.toString());

            // A new session id is created on each run. It is sent with the key request and stored
            // for the workers that follow.
            fd_data.setWorkerSessionId(CryptoUtil.instance.generateSessionId());

            // Each setting comes from a new ConfigReader bound to the build environment stored in
            // the record, so the record's build_env decides which configuration set is used.
            String url = new ConfigReader(context, fd_data.getBuild_env()).read("baseurl");
            String path = new ConfigReader(context, fd_data.getBuild_env()).read("hMacPath");
            String accessKey = new ConfigReader(context, fd_data.getBuild_env()).read("accessKey");
            String brand = new ConfigReader(context, fd_data.getBuild_env()).read("brand");

            // validate properties
            if (url == null) {
                // The checks run in a fixed order: url, path, brand, accessKey. Only the first
                // missing value gets a warning, and the job fails before anything is stored.
                store.logWarning("baseurlFD system properties not set properly");

                return ListenableWorker.Result.failure();
            }

            if (path == null) {
                store.logWarning("hMacPathFD system properties not set properly");

                return ListenableWorker.Result.failure();
            }

            if (brand == null) {
                store.logWarning("brandFD system properties not set properly");

                return ListenableWorker.Result.failure();
            }

            if (accessKey == null) {
                store.logWarning("accessKeyFD system properties not set properly");

                return ListenableWorker.Result.failure();
            }

            // Brand and access key are written only after all four config values are known to be
            // present.
            fd_data.setBrand(brand);
            fd_data.setAccessKey(accessKey);

            // fetch HMAC_KEY and M_KEY
            HttpRequestHandler.CRYPTO_KEY_TYPE keys =
                    new HttpRequestHandler()
                            .fetchCryptoKeys(
                                    fd_data.getReleaseVersion(),
                                    fd_data.getWorkerSessionId(),
                                    fd_data.getBrand(),
                                    url,
                                    path,
                                    accessKey,
                                    fd_data.getServerApiVerssion()
                            );

            // SdkSignatureWorker treats a null or UNKNOWN HMAC key as a failed key generation, so
            // the value stored here decides whether signing can happen later.
            fd_data.setHmacKey(keys.getHmacKey());

            fd_data.setMKey(keys.getMKey());

            // check if new app installed or not
            boolean status = PackageHasher.instance.checkNewApps(context, fd_data);

            // Later workers read this flag: RootDetection, SdkSignature, StoreLoader and Success.
            // A true value makes them recompute instead of reusing cached results.
            fd_data.setAnyNewAppInstalled(status);

            // save data
            store.save(fd_data);

            return ListenableWorker.Result.success();
        } catch (Throwable e) {
            // A fresh FraudDataStore is created because the failure may have happened before the
            // local store existed.
            new FraudDataStore(context).logException(e.toString());

            return ListenableWorker.Result.failure();
        }
    }
}
