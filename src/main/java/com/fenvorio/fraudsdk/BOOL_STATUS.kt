package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
enum class BOOL_STATUS { YES, NO, UNKNOWN }
