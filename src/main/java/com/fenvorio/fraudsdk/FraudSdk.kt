package com.fenvorio.fraudsdk

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.fenvorio.fraudsdk.workmanager.workers.FetchInstallerWorker
import com.fenvorio.fraudsdk.workmanager.workers.InitWorker
import com.fenvorio.fraudsdk.workmanager.workers.NetworkDetailWorker
import com.fenvorio.fraudsdk.workmanager.workers.RootDetectionWorker
import com.fenvorio.fraudsdk.workmanager.workers.SdkSignatureWorker
import com.fenvorio.fraudsdk.workmanager.workers.StoreLoaderWorker
import com.fenvorio.fraudsdk.workmanager.workers.Success
import storage.FraudDataStore
import utils.CryptoUtil

/**
 * The SDK's start: records the build environment and a new app session id (the key the record is
 * kept under), then enqueues the workers one after another, so their saves never race.
 */
object FraudSdk {

    @JvmStatic
    fun start(context: Context, buildEnv: String) {
        val store = FraudDataStore(context)
        val fd = store.load()
        fd.build_env = buildEnv
        fd.appSessionId = CryptoUtil.instance.generateSessionId()
        store.save(fd)

        val storeLoader = OneTimeWorkRequest.Builder(StoreLoaderWorker::class.java)
            .setInputData(workDataOf("requestString" to store.findKey(fd)))
            .build()
        WorkManager.getInstance(context)
            .beginWith(OneTimeWorkRequest.from(InitWorker::class.java))
            .then(OneTimeWorkRequest.from(FetchInstallerWorker::class.java))
            .then(OneTimeWorkRequest.from(NetworkDetailWorker::class.java))
            .then(OneTimeWorkRequest.from(RootDetectionWorker::class.java))
            .then(OneTimeWorkRequest.from(SdkSignatureWorker::class.java))
            .then(storeLoader)
            .then(OneTimeWorkRequest.from(Success::class.java))
            .enqueue()
    }
}
