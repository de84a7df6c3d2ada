/*
 * Runs as a WorkManager job that asks InstallerInfo for the name of the package that installed
 * this app and returns it as output data under "installer". Any throwable is caught and its text
 * is returned under "installerError" instead. Both paths report success, so the next worker in a
 * chain still runs and must check which of the two keys is present.
 */
package com.fenvorio.fraudsdk.workmanager.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import checks.InstallerInfo;

public final class FetchInstallerWorker extends Worker {

    private Context context;
    public FetchInstallerWorker(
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

            // get installer package name
            InstallerInfo installerInfo = new InstallerInfo();
            String installerPackageName = installerInfo.getInstaller(context);

            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("installer", installerPackageName);

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);
        } catch (Throwable e) {
            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("installerError", e.toString());

            Data outputData = outputDataBuilder.build();
            // This returns success rather than failure because WorkManager cancels work that
            // depends on a failed job. The error text is the only sign that the lookup failed.
            return ListenableWorker.Result.success(outputData);
        }

    }
}
