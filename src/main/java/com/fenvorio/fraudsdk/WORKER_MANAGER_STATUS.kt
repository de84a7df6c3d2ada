package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
enum class WORKER_MANAGER_STATUS { RUNNING }
