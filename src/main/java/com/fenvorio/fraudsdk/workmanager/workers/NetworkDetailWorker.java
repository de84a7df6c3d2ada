/*
 * Reads the device MAC address with MacAddressReader and wraps it in a NETWORK_DETAILS_TYPE whose
 * first field is fixed at UNKNOWN and whose second is null. The object is returned as JSON under
 * "networkDetails". Gson is built with serializeNulls, so the null field still appears in the JSON
 * as an explicit null rather than being dropped. Failures go out under "networkDetailsError", and
 * both paths report success so the chain continues.
 */
package com.fenvorio.fraudsdk.workmanager.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvorio.fraudsdk.BOOL_STATUS;
import com.fenvorio.fraudsdk.NETWORK_DETAILS_TYPE;

import checks.MacAddressReader;

import com.google.gson.GsonBuilder;

public final class NetworkDetailWorker extends Worker {

    private Context context;

    public NetworkDetailWorker(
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
            String mac_address = new MacAddressReader(context).getMacAddress();

            // The MAC address is the only value gathered at run time. The other two fields are
            // constants here, so the JSON always has all three properties.
            NETWORK_DETAILS_TYPE nd = new NETWORK_DETAILS_TYPE(
                    BOOL_STATUS.UNKNOWN,
                    null,
                    mac_address
            );

            // serialize to JSON
            String networkDetails = new GsonBuilder().serializeNulls().create().toJson(nd);

            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("networkDetails", networkDetails);

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);
        } catch (Throwable e) {
            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("networkDetailsError", e.toString());

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);
        }
    }
}
