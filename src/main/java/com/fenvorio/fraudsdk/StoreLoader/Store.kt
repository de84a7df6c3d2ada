package com.fenvorio.fraudsdk.StoreLoader

import android.content.Context
import checks.AppSignatureHasher
import checks.SdkHashCalculator
import com.fenvorio.fraudsdk.HMAC_DATA_TYPE
import com.fenvorio.fraudsdk.helpers.DATA_CPP
import com.fenvorio.fraudsdk.helpers.HttpRequestHandler
import com.google.gson.GsonBuilder
import utils.HmacSigner
import java.nio.charset.StandardCharsets

/**
 * Sends the SDK hash or the app's signature, signed with the record's hmac key, to the server.
 * Each call returns the server's answer and throws when the post fails.
 */
class Store(private val context: Context) {

    fun startSDKvalidation(releaseVersion: String, workerSessionId: String, brand: String, url: String,
                           hmacKey: String, accessKey: String): String =
        post(SdkHashCalculator(context).calculate(), releaseVersion, workerSessionId, brand, url, hmacKey, accessKey)

    fun startAPKvalidation(releaseVersion: String, workerSessionId: String, brand: String, url: String,
                           hmacKey: String, accessKey: String): String =
        post(AppSignatureHasher(context).getAppSignature()!!, releaseVersion, workerSessionId, brand, url, hmacKey, accessKey)

    private fun post(hash: String, releaseVersion: String, workerSessionId: String, brand: String, url: String,
                     hmacKey: String, accessKey: String): String {
        val hmac = HmacSigner.instance.sign(hash.toByteArray(StandardCharsets.UTF_8), hmacKey)
        val gson = GsonBuilder().serializeNulls().create()
        val json = gson.toJson(DATA_CPP(releaseVersion, brand, gson.toJson(HMAC_DATA_TYPE(hmac, hash))))
        return HttpRequestHandler().postJson(url, json, workerSessionId, accessKey)
    }
}
