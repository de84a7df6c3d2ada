/*
 * Gets the SDK signature hash, either from the unsigned hash cached in the shared record or by
 * running SdkHashCalculator. It signs that hash with the HMAC key InitWorker stored and saves
 * both, as HMAC_DATA_TYPE JSON, back into the record. The same JSON is returned under
 * "sdkHashString". A missing key returns "apkSignatureError" and a throwable returns
 * "sdkHashStringError". Every path reports success. InitWorker must have stored the key in the
 * same record first.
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
import com.fenvorio.fraudsdk.HMAC_DATA_TYPE;
import com.fenvorio.fraudsdk.WORKER_STATUS;

import storage.FraudDataStore;

import checks.SdkHashCalculator;

import java.nio.charset.StandardCharsets;

import com.google.gson.GsonBuilder;

import utils.HmacSigner;

public final class SdkSignatureWorker extends Worker {

    private Context context;

    public SdkSignatureWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams)
    {
        super(appContext, workerParams);
        context = appContext;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            String sdkSignatureHex;

            FraudDataStore store = new FraudDataStore(context);
            FD_DATA_TYPE fd_data = store.load();

            // Reuse needs an earlier success, a SUCCEEDED status on the signed sdkHashString
            // entry, a non-null unsigned hash, and no new app installed. The status is checked on
            // one field while the value is taken from another.
            if(
                    fd_data.getSuccessCounter() > 0 &&
                    fd_data.getSdkHashString().getWorkerStatus() == WORKER_STATUS.SUCCEEDED &&
                    fd_data.getSdkHashStringWithoutHM() != null &&
                    !fd_data.isAnyNewAppInstalled()
            ) {
                sdkSignatureHex = fd_data.getSdkHashStringWithoutHM();
            } else {
                // get signature hash
                sdkSignatureHex = new SdkHashCalculator(context).calculate();
                // A freshly computed hash is only set in memory here. It is persisted only if
                // signing later reaches store.save, so returning on a missing key discards it.
                fd_data.setSdkHashStringWithoutHM(sdkSignatureHex);
            }

            // get HMAC key
            String hmacKey = fd_data.getHmacKey();

            // A null key, or the UNKNOWN text, means key fetching did not succeed. The worker then
            // returns without saving or signing.
            if (BOOL_STATUS.UNKNOWN.toString().equals(hmacKey) || hmacKey == null) {
                Data.Builder builder = new Data.Builder();
                builder.put("apkSignatureError", "hmac key generation failed");

                Data output = builder.build();

                return ListenableWorker.Result.success(output);
            }

            // generate HMAC
            HmacSigner.Signer signer = HmacSigner.instance;
            // The UTF-8 bytes of the hex text are signed, not the bytes the hex digits would
            // decode to.
            byte[] bytes = sdkSignatureHex.getBytes(StandardCharsets.UTF_8);

            String sdk_hash_hmac = signer.sign(bytes, hmacKey);

            // get data type
            HMAC_DATA_TYPE hmacData = new HMAC_DATA_TYPE(sdk_hash_hmac, sdkSignatureHex);

            // serialize to JSON
            String sdkHashString = new GsonBuilder().serializeNulls().create().toJson(hmacData);
            // The whole JSON string, with the HMAC and the raw hex, is stored as the result.
            // Success later clears this result before it hashes the record.
            fd_data.setSdkHashString(new FD_SUB_DATA_DETAIL_TYPE<>(sdkHashString, null, WORKER_STATUS.SUCCEEDED));
            store.save(fd_data);

            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("sdkHashString", sdkHashString);

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);
        } catch (Throwable e) {
            Data.Builder outputDataBuilder = new Data.Builder();
            outputDataBuilder.put("sdkHashStringError", e.toString());

            Data outputData = outputDataBuilder.build();
            return ListenableWorker.Result.success(outputData);
        }
    }
}
