/*
 * Final step of the chain. It refreshes the hash of all installed packages when needed, computes a
 * digest of the stored record with its per-session fields emptied, saves that digest as
 * allDataHash, and commits the store. To build the digest it looks up the record's session key and
 * loads the record by that key. It then clears the SDK hash result, APK signature result, HMAC
 * key, session id, allDataHash and appSessionId on the loaded copy, and hashes its toString as
 * UTF-8. Any throwable is logged and fails the job.
 */
package com.fenvorio.fraudsdk.workmanager.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvorio.fraudsdk.BOOL_STATUS;
import com.fenvorio.fraudsdk.FD_DATA_TYPE;

import storage.FraudDataStore;

import utils.CryptoUtil;
import utils.PackageHasher;

public final class Success extends Worker {

    private Context context;

    public Success(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams)
    {
        super(appContext, workerParams);

        this.context = appContext;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            FraudDataStore store = new FraudDataStore(context);
            FD_DATA_TYPE fdData = store.load();

            // The package hash is recomputed when a new app was installed or when none has been
            // stored yet. Otherwise the stored hash is kept.
            if (
                    fdData != null &&
                    (
                            fdData.isAnyNewAppInstalled() ||
                                    fdData.getAllPackagesHash() == null
                    )
            ) {
                // get packages hash
                String packagesHash = PackageHasher.instance.computeAllPackagesHash(context);

                fdData.setAllPackagesHash(packagesHash);

                // update fraudDataStore
                store.save(fdData);
            }

            if (fdData != null) {
                String sessionKey = store.findKey(fdData);
                String hash = null;

                if (sessionKey != null) {

                    // Fields are cleared on the record returned by findByKey, and only fdData is
                    // saved afterward, so the cleared values themselves are never written by this
                    // method.
                    FD_DATA_TYPE data = store.findByKey(sessionKey);

                    if (data != null) {
                        // clear sdk hash result
                        data.getSdkHashString().setResult(null);

                        // clear apk signature result
                        data.getApkSignature().setResult(null);

                        // clear hmacKey
                        data.setHmacKey(null);

                        // reset worker session id
                        data.setWorkerSessionId(BOOL_STATUS.UNKNOWN.toString());

                        // set all data hash null
                        data.setAllDataHash(null);

                        // set appSessionId null
                        data.setAppSessionId(null);

                        // Hashing after the clears means the per-run session id, keys and results
                        // enter the digest as emptied values rather than their actual contents.
                        CryptoUtil.Hasher hasher = CryptoUtil.instance;

                        byte[] bytes = data.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);

                        hash = hasher.hash(bytes);
                    }
                }

                // The hash stays null when no session key or record was found. allDataHash then
                // keeps its earlier value and nothing is saved here.
                if (hash != null) {
                    // set all data hash
                    fdData.setAllDataHash(hash);

                    // update fraudDataStore
                    store.save(fdData);
                }
            }

            // Commit runs even when the record was null, after any saves made above.
            store.commit();

            System.out.println("FSDK Success done");

            return ListenableWorker.Result.success();

        } catch (Throwable e) {
            new FraudDataStore(context)
                    .logException(e.toString());

            return ListenableWorker.Result.failure();
        }
    }
}
