package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class NETWORK_DETAILS_TYPE(
    var isVpnActive: BOOL_STATUS? = BOOL_STATUS.UNKNOWN,
    var ipAddress: String? = null,
    // JSON of the wlan0 address that MacAddressReader read
    var macAddress: String? = null
)
