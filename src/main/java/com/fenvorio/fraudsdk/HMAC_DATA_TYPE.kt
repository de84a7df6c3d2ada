package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class HMAC_DATA_TYPE(var hmac: String? = null, var hash: String? = null)
