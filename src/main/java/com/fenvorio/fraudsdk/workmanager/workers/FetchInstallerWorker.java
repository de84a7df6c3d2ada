package com.fenvorio.fraudsdk.workmanager.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import checks.InstallerInfo;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * Reports the installing package name under "installer", or the exception text under
 * "installerError". The worker ends in success either way.
 */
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
            InstallerInfo ii = new InstallerInfo();
            String installerPackageName = ii.getInstaller(context);

            Data.Builder outputDataBuilder = new Data.Builder();
            Pair[] pairs = new Pair[]{ TuplesKt.to("installer", installerPackageName) };

            // The bound of 1 matches the single pair in the array. Adding a pair means raising it,
            // or the new pair is never put.
            for (int i = 0; i < 1; ++i) {
                Pair pair = pairs[i];
                outputDataBuilder.put((String)pair.getFirst(), pair.getSecond());
            }

            Data outputData = outputDataBuilder.build();
            ListenableWorker.Result result = ListenableWorker.Result.success(outputData);
            return result;
        } catch (Throwable e) {
            // Success is returned even on error, so work chained after this one still runs.
            // Consumers must check which of the two keys is present.
            Data.Builder outputDataBuilder = new Data.Builder();
            Pair[] pairs = new Pair[]{ TuplesKt.to("installerError", e.toString()) };

            for (int i = 0; i < 1; ++i) {
                Pair pair = pairs[i];
                outputDataBuilder.put((String)pair.getFirst(), pair.getSecond());
            }

            Data outputData = outputDataBuilder.build();
            ListenableWorker.Result result = ListenableWorker.Result.success(outputData);
            return result;
        }

    }
}
