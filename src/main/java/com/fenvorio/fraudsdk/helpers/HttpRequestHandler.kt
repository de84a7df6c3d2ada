package com.fenvorio.fraudsdk.helpers

import androidx.annotation.Keep

import com.fenvorio.fraudsdk.MEM_DUMP_DATA

import lb.f_2

import yf.a0_2
import yf.c0_2
import yf.d0_2
import yf.y_2

class HttpRequestHandler {
    private val mediaType = y_2.e("application/json; charset=utf-8")
    private var httpClient = a0_2()

    @Keep
    data class HMAC_DATA_TYPE(var hmk: String?, var requestId: String?, var mk: String?)

    @Keep
    data class CRYPTO_KEY_TYPE(var hmacKey: String?, var mKey: String?)

    /**
     * Requests the HMAC keys and returns the raw response body, or null if an argument is missing
     */
    private fun postHmacRequest(url: String?, requestId: String?, sdkVersion: String?, accessKey: String): String? {
        // Returns null without sending anything if any of these is null.
        if (requestId == null || sdkVersion == null || url == null) return null
        println("FSDK get hmac post started")
        val request: c0_2 = c0_2.a_2()
            .a("app-version", sdkVersion)
            .a("request-id", requestId)
            .a("accessKey", accessKey)
            .a("event_type","DEVICE")
            .a("Content-Type", "application/json")
            .l(url)
            .d()
            .b()

        val response = httpClient.b(request).d()
        // Codes below 300 return the body; anything else throws with the URL and code.
        if (response.e() < 300) {
            return response.a()!!.q()
        } else {
            throw Exception("${url}request failed with status code" + response.e())
        }
    }

    /**
     * Get the Key-Value pair from the response JSON data
     */
    fun fetchCryptoKeys(releaseVersion: String, workerSessionId: String, brand: String, baseurl: String,
                        path: String, accessKey: String, versionIndex: Int?): CRYPTO_KEY_TYPE {
        try {
            var firstPartUrl = ""
            // With base "B", path "/p" and index 2 the URL is "B/v2/p"; a null index gives "B/p".
            if(versionIndex != null) {
                firstPartUrl = baseurl + "/v" + versionIndex + path
            }else{
                firstPartUrl = baseurl + path
            }
            // The worker session id travels as the request-id header.
            val response = postHmacRequest(firstPartUrl, workerSessionId, releaseVersion, accessKey)
            val util = f_2().c().b()
            val hmacDataType: HMAC_DATA_TYPE = util.h(response, HMAC_DATA_TYPE::class.java)

            // Templates turn a null field into the text "null", so these keys are never null.
            val firstKey = "${hmacDataType.hmk}"
            val secondKey = "${hmacDataType.mk}"

            return CRYPTO_KEY_TYPE(firstKey, secondKey)
        } catch (e: Exception) {
            // The rethrown exception keeps only the original's toString(); its cause and stack
            // trace are dropped.
            throw Exception(e.toString())
        }
    }

    /**
     * Same headers as the key request except app-version; the code check matches it too.
     */
    fun postJson(url: String, json: String, requestId: String, accessKey: String): String {
        println("FSDK post started")
        val requestBody: d0_2 = d0_2.c(mediaType, json)
        val request: c0_2 = c0_2.a_2()
            .a("request-id", requestId)
            .a("accessKey", accessKey)
            .a("event_type","DEVICE")
            .a("Content-Type", "application/json")
            .l(url)
            .h(requestBody)
            .b()

        val response = httpClient.b(request).d()
        println("FSDK post done with code " + response.e())
        if (response.e() < 300) {
            return response.a()!!.q()
        } else {
            throw Exception("${url}request failed with status code" + response.e())
        }
    }

    fun postAnalytics(url: String, data: MEM_DUMP_DATA, requestId: String, accessKey: String) {
        // Failures here are printed and swallowed, so callers never see an error.
        try{
            println("FSDK analytics post started")
            val json = f_2().c().b().q(data)
            val requestBody: d0_2 = d0_2.c(mediaType, json)
            val request: c0_2 = c0_2.a_2()
                .a("request-id", requestId)
                .a("accessKey", accessKey)
                .a("event_type","DEVICE")
                .a("Content-Type", "application/json")
                .l(url)
                .h(requestBody)
                .b()
            // Only the code is printed; the response body is never read.
            println("FSDK analytics post done with code: " + httpClient.b(request).d().e())
        } catch (e: Exception){
            println(e)
        }
    }
}
