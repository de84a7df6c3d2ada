/*
 * Runs the Store library's SDK and APK signature validations for the fraud-data record whose key
 * arrives as input "requestString". It loads that record and reads the base URL and two signature
 * paths from config. If the required fields are present and a fresh run is needed, it starts SDK
 * validation and then APK validation, each against base URL plus path. A missing record or any
 * throwable is logged as an error, and missing fields are logged as a config error. Every path
 * returns success with requestString echoed back, so the chain always continues.
 */
package com.fenvorio.fraudsdk.workmanager.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvorio.fraudsdk.FD_DATA_TYPE;
import com.fenvorio.fraudsdk.StoreLoader.Store;

import storage.FraudDataStore;
import storage.ConfigReader;

public final class StoreLoaderWorker extends Worker {

    private Context context;

    public StoreLoaderWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams)
    {
        super(appContext, workerParams);
        this.context = appContext;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // This is read before the try so the catch block can echo the same value in its output.
        String requestString = getInputData().getString("requestString");

        try {
            FraudDataStore store = new FraudDataStore(context);

            System.out.println("FSDK CPP invocked");

            // A null requestString skips all work and still returns success, with a null value
            // under "requestString".
            if (requestString != null) {
                FD_DATA_TYPE fd_data = store.findByKey(requestString);

                if (fd_data == null) {
                    // Throwing here sends control to the catch, which logs the error and still
                    // reports success.
                    throw new Exception("fd data not found");
                }

                String release_version = fd_data.getReleaseVersion();
                String worker_session_id = fd_data.getWorkerSessionId();
                String brand = fd_data.getBrand();

                String baseUrl = new ConfigReader(context, fd_data.getBuild_env()).read("baseurl");
                String apkSigPath = new ConfigReader(context, fd_data.getBuild_env()).read("apkSigPath");
                String sdkSigPath = new ConfigReader(context, fd_data.getBuild_env()).read("sdkSigPath");
                String hmac_key = fd_data.getHmacKey();
                String accessKey = fd_data.getAccessKey();

                // validate properties
                if (
                        release_version != null &&
                        worker_session_id != null &&
                        brand != null &&
                        baseUrl != null &&
                        hmac_key != null &&
                        accessKey != null
                ) {

                    // Validation is skipped after an earlier success when no new app has been
                    // installed. Unlike the other workers, this check looks at no stored
                    // validation result, only at the counter and the flag.
                    if (
                            fd_data.getSuccessCounter() > 0 &&
                            !fd_data.isAnyNewAppInstalled()
                    ) {
                        System.out.println(
                                "FSDK CPP Bypassed counter: "+
                                fd_data.getSuccessCounter() +
                                " isAnyNewAppInstalled : " +
                                        fd_data.isAnyNewAppInstalled()
                        );
                    } else {
                        // start store library
                        Store storeLibrary = new Store(context);

                        System.out.println("FSDK Store Loader invocked");

                        // Each validation is optional. A missing path skips only its own call, and
                        // the URL is plain concatenation, so the configured path must carry any
                        // needed separator.
                        if (sdkSigPath != null) {
                            String sdk_path = baseUrl + sdkSigPath;

                            System.out.println("FSDK CPP SDK VALIDATION invocked");

                            // sdk signature verification
                            storeLibrary.startSDKvalidation(
                                    release_version,
                                    worker_session_id,
                                    brand,
                                    sdk_path,
                                    hmac_key,
                                    accessKey
                            );

                        }

                        if (apkSigPath != null) {
                            String apk_path = baseUrl + apkSigPath;

                            System.out.println("FSDK CPP APK VALIDATION invocked");

                            // apk signature verification
                            storeLibrary.startAPKvalidation(
                                    release_version,
                                    worker_session_id,
                                    brand,
                                    apk_path,
                                    hmac_key,
                                    accessKey
                            );
                        }
                    }
                } else {
                    // This logs the values in the same order as the check above. String.valueOf
                    // turns a null into the text "null", and the two keys print as "***" when
                    // present, so the log shows which value was missing. The signature paths are
                    // not required by that check, so they are not part of this log.
                    StringBuilder sb = new StringBuilder();

                    sb.append(release_version);
                    sb.append(" ");
                    sb.append(worker_session_id);
                    sb.append(" ");
                    sb.append(brand);
                    sb.append(" ");
                    sb.append(baseUrl);
                    sb.append(" ");
                    // keys are masked in the log
                    sb.append(hmac_key == null ? null : "***");
                    sb.append(" ");
                    sb.append(accessKey == null ? null : "***");

                    System.out.println("FSDK CPP CONFIG ERROR: " + sb.toString());

                    new FraudDataStore(context)
                            .logError("FD system properties not set properly");
                }
            }

            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("requestString", requestString);

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);
        } catch (Throwable e) {
            System.out.println("FSDK Store Loader Error: " + e);

            // A new FraudDataStore is created because the exception may have come from creating or
            // reading the first one.
            new FraudDataStore(context).logError(e.toString());

            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("requestString", requestString);

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);
        }
    }
}
