/*
 * Holds Double and Long sample vectors with a start time, maximum duration and installation id;
 * HttpRequestHandler.postAnalytics sends it as JSON.
 */
package com.fenvorio.fraudsdk.Profiling

import androidx.annotation.Keep

import java.util.Vector

@Keep
data class MEM_DUMP_OUTPUT(
    var memUsageVector: Vector<Double>? = Vector(),
    var heapUsageVector :Vector< Long>? = Vector(),
    var startTime :Long=0L,
    var maxDuration: Long = 0L,
    var installationId :String? = null)
