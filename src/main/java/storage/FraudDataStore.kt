package storage

import android.content.Context
import com.fenvorio.fraudsdk.FD_DATA_TYPE
import com.fenvorio.fraudsdk.Logger.WORKER_FAILED_DATA_TYPE
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Keeps the SDK's record as JSON in SharedPreferences. The record is kept under its appSessionId,
 * the key the start class sets before the workers run. Failures are appended to lists of
 * WORKER_FAILED_DATA_TYPE, one list per level.
 */
class FraudDataStore(context: Context) {
    private val prefs = context.getSharedPreferences("fraud_data_store", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun stored(): FD_DATA_TYPE? =
        prefs.getString("fd_data", null)?.let { gson.fromJson(it, FD_DATA_TYPE::class.java) }

    /** The current record, or a new one if none was saved yet. */
    fun load(): FD_DATA_TYPE = stored() ?: FD_DATA_TYPE()

    fun save(fd: FD_DATA_TYPE) {
        prefs.edit().putString("fd_data", gson.toJson(fd)).commit()
    }

    fun findKey(fd: FD_DATA_TYPE): String? = fd.appSessionId

    /** A fresh copy of the record kept under key, or null when no record has that key. */
    fun findByKey(key: String): FD_DATA_TYPE? = stored()?.takeIf { it.appSessionId == key }

    /** Counts a finished run. */
    fun commit() {
        val fd = load()
        fd.successCounter += 1
        save(fd)
    }

    fun logWarning(msg: String) = append("warnings", msg)

    fun logError(msg: String) = append("errors", msg)

    fun logException(msg: String) = append("exceptions", msg)

    private fun append(level: String, msg: String) {
        val type = object : TypeToken<MutableList<WORKER_FAILED_DATA_TYPE>>() {}.type
        val list: MutableList<WORKER_FAILED_DATA_TYPE> =
            prefs.getString(level, null)?.let { gson.fromJson(it, type) } ?: mutableListOf()
        val fd = stored()
        list.add(WORKER_FAILED_DATA_TYPE(fd?.allDataHash, msg, fd?.workerSessionId, System.currentTimeMillis().toString()))
        prefs.edit().putString(level, gson.toJson(list)).commit()
    }
}
