package com.fenvorio.fraudsdk

import androidx.annotation.Keep

/**
 * The record every worker loads and saves. The data class toString() is what Success hashes.
 */
@Keep
data class FD_DATA_TYPE(
    var build_env: String? = null,
    var workManagerStatus: WORKER_MANAGER_STATUS? = null,
    var releaseName: String? = null,
    var releaseVersion: String? = null,
    var workerSessionId: String? = null,
    var appSessionId: String? = null,
    var brand: String? = null,
    var accessKey: String? = null,
    var serverApiVerssion: Int? = null,
    var hmacKey: String? = null,
    var mKey: String? = null,
    var isAnyNewAppInstalled: Boolean = false,
    var successCounter: Int = 0,
    var isRooted: FD_SUB_DATA_DETAIL_TYPE<BOOL_STATUS> = FD_SUB_DATA_DETAIL_TYPE(),
    var sdkHashString: FD_SUB_DATA_DETAIL_TYPE<String> = FD_SUB_DATA_DETAIL_TYPE(),
    var apkSignature: FD_SUB_DATA_DETAIL_TYPE<String> = FD_SUB_DATA_DETAIL_TYPE(),
    var sdkHashStringWithoutHM: String? = null,
    var allPackagesHash: String? = null,
    var allDataHash: String? = null
)
