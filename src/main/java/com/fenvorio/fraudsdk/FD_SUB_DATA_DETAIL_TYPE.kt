package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class FD_SUB_DATA_DETAIL_TYPE<T>(
    var result: T? = null,
    var error: String? = null,
    var workerStatus: WORKER_STATUS? = null
)
