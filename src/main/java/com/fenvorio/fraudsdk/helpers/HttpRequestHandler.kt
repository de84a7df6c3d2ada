/*
 * Sends blocking HTTP calls through one shared OkHttpClient, each tagged with request-id,
 * accessKey and event_type headers. fetchCryptoKeys builds a URL that may carry a version, fetches
 * it through postHmacRequest, parses the JSON body with Gson into HMAC_DATA_TYPE and repackages
 * its hmk and mk fields as CRYPTO_KEY_TYPE. postJson sends a raw JSON string and returns the reply
 * body, while postAnalytics serializes a MEM_DUMP_OUTPUT and only logs the status. A status of 300
 * or more makes the first two throw, while postAnalytics catches and prints exceptions instead.
 */
package com.fenvorio.fraudsdk.helpers

import androidx.annotation.Keep

import com.fenvorio.fraudsdk.Profiling.MEM_DUMP_OUTPUT

import com.google.gson.GsonBuilder

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class HttpRequestHandler {
    /**
     * Content type for the bodies built in postJson and postAnalytics.
     */
    private val mediaType = "application/json; charset=utf-8".toMediaType()
    private var httpClient = OkHttpClient()

    @Keep
    data class HMAC_DATA_TYPE(var hmk: String?, var requestId: String?, var mk: String?)

    @Keep
    data class CRYPTO_KEY_TYPE(var hmacKey: String?, var mKey: String?)

    /**
     * Requests the HMAC keys and returns the raw response body, or null if an argument is missing
     */
    private fun postHmacRequest(url: String?, requestId: String?, sdkVersion: String?, accessKey: String): String? {
        // Returns null instead of throwing when any of these is missing; accessKey cannot be null
        // by its type.
        if (requestId == null || sdkVersion == null || url == null) return null
        println("FSDK get hmac post started")
        val request: Request = Request.Builder()
            .addHeader("app-version", sdkVersion)
            .addHeader("request-id", requestId)
            .addHeader("accessKey", accessKey)
            .addHeader("event_type","DEVICE")
            .addHeader("Content-Type", "application/json")
            .url(url)
            .get()
            .build()

        // execute() blocks the calling thread until the reply arrives.
        val response = httpClient.newCall(request).execute()
        if (response.code < 300) {
            return response.body!!.string()
        } else {
            // Closing first releases the connection before the exception leaves.
            response.close()
            throw Exception("${url}request failed with status code" + response.code)
        }
    }

    /**
     * Get the Key-Value pair from the response JSON data
     */
    fun fetchCryptoKeys(releaseVersion: String, workerSessionId: String, brand: String, baseurl: String,
                        path: String, accessKey: String, versionIndex: Int?): CRYPTO_KEY_TYPE {
        try {
            // With baseurl B, versionIndex 2 and path /keys the URL is B/v2/keys; a null
            // versionIndex gives B/keys.
            var url = ""
            if(versionIndex != null) {
                url = baseurl + "/v" + versionIndex + path
            }else{
                url = baseurl + path
            }
            val response = postHmacRequest(url, workerSessionId, releaseVersion, accessKey)
            val gson = GsonBuilder().serializeNulls().create()
            val hmacDataType: HMAC_DATA_TYPE = gson.fromJson(response, HMAC_DATA_TYPE::class.java)

            // String templates turn a missing hmk or mk into the text null rather than a null
            // reference.
            val hmacKey = "${hmacDataType.hmk}"
            val mKey = "${hmacDataType.mk}"

            return CRYPTO_KEY_TYPE(hmacKey, mKey)
        } catch (e: Exception) {
            // Any failure is rethrown as a plain Exception carrying only the original's toString
            // text.
            throw Exception(e.toString())
        }
    }

    fun postJson(url: String, json: String, requestId: String, accessKey: String): String {
        println("FSDK post started")
        val requestBody: RequestBody = json.toRequestBody(mediaType)
        val request: Request = Request.Builder()
            .addHeader("request-id", requestId)
            .addHeader("accessKey", accessKey)
            .addHeader("event_type","DEVICE")
            .addHeader("Content-Type", "application/json")
            .url(url)
            .post(requestBody)
            .build()

        val response = httpClient.newCall(request).execute()
        println("FSDK post done with code " + response.code)
        if (response.code < 300) {
            return response.body!!.string()
        } else {
            response.close()
            throw Exception("${url}request failed with status code" + response.code)
        }
    }

    fun postAnalytics(url: String, data: MEM_DUMP_OUTPUT, requestId: String, accessKey: String) {
        try{
            println("FSDK analytics post started")
            val json = GsonBuilder().serializeNulls().create().toJson(data)
            val requestBody: RequestBody = json.toRequestBody(mediaType)
            val request: Request = Request.Builder()
                .addHeader("request-id", requestId)
                .addHeader("accessKey", accessKey)
                .addHeader("event_type","DEVICE")
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(requestBody)
                .build()
            // Only the code is printed; the response is closed unread.
            println("FSDK analytics post done with code: " + httpClient.newCall(request).execute().use { it.code })
        } catch (e: Exception){
            // Exceptions are printed and swallowed here, so analytics failures do not reach the
            // caller.
            println(e)
        }
    }
}
