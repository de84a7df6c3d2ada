/*
 * Reports whether the device is rooted. It reuses a cached answer from the shared fraud-data
 * record when the conditions below hold, and runs RootChecker otherwise. A fresh answer is saved
 * back with SUCCEEDED status so later runs can reuse it. The result goes out as a string under
 * "isRooted", errors go under "isRootedError", and the job reports success either way.
 */
package com.fenvorio.fraudsdk.workmanager.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvorio.fraudsdk.BOOL_STATUS;
import com.fenvorio.fraudsdk.FD_DATA_TYPE;
import com.fenvorio.fraudsdk.FD_SUB_DATA_DETAIL_TYPE;
import com.fenvorio.fraudsdk.WORKER_STATUS;

import storage.FraudDataStore;

import checks.RootChecker;

public final class RootDetectionWorker extends Worker {

    private Context context;

    public RootDetectionWorker(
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

            // The UNKNOWN start value is replaced on both branches, so it only shows if the cached
            // result itself is UNKNOWN.
            BOOL_STATUS isRooted = BOOL_STATUS.UNKNOWN;

            FraudDataStore store = new FraudDataStore(context);
            FD_DATA_TYPE fdData = store.load();

            // The cache is used only if all of these hold: an earlier run succeeded (counter above
            // zero), the stored root check SUCCEEDED with a non-null result, and no new app has
            // been installed. For example, counter 3, SUCCEEDED, YES and no new app return YES
            // without a check. Any new app forces a fresh check.
            if(
                    fdData.getSuccessCounter() > 0 &&
                    fdData.isRooted().getWorkerStatus() == WORKER_STATUS.SUCCEEDED &&
                    fdData.isRooted().getResult() != null &&
                    !fdData.isAnyNewAppInstalled()
            ) {
                isRooted = fdData.isRooted().getResult();
            } else {
                // checks root
                boolean rooted = new RootChecker().isRooted(context);

                // The else-if always matches when the first test fails, so a fresh check always
                // ends as YES or NO, never UNKNOWN.
                if (rooted) {
                    isRooted = BOOL_STATUS.YES;
                } else if (!rooted) {
                    isRooted = BOOL_STATUS.NO;
                }
                fdData.setRooted(new FD_SUB_DATA_DETAIL_TYPE<>(isRooted, null, WORKER_STATUS.SUCCEEDED));
                // The record is saved only on the fresh-check path. The cached path writes
                // nothing.
                store.save(fdData);
            }

            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("isRooted", isRooted.toString());

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);

        } catch (Throwable e) {
            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("isRootedError", e.toString());

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);
        }
    }
}
