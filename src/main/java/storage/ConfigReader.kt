package storage

import android.content.Context
import java.util.Properties

/**
 * Reads the FD settings of one build environment from the asset fraudsdk.properties, where each
 * key is written as "<buildEnv>.<key>". read returns null for a missing setting.
 */
class ConfigReader(private val context: Context, private val buildEnv: String?) {

    fun read(key: String): String? {
        val props = Properties()
        context.assets.open("fraudsdk.properties").use { props.load(it) }
        return props.getProperty("$buildEnv.$key")
    }
}
