/*
 * Data holder of three nullable strings, all null by default.
 */
package com.fenvorio.fraudsdk.helpers

import androidx.annotation.Keep

@Keep
data class DATA_CPP(var releaseVersion: String? = null, var brand: String? = null, var data: String? = null)
