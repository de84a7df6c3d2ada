/*
 * Reports whether the host app's generated BuildConfig.DEBUG is true, reading it by reflection and
 * caching the answer per instance.
 */
package checks

import android.content.Context

class DebugFlagReader(private val context: Context) {
    private var debugCache: Boolean? = null
    fun isDebugBuild(): Boolean? {

        try {
            if (debugCache != null) return debugCache;

            // Try field reading from BuildConfig directly
            val valueDebug = readBuildConfigField(context, "DEBUG") as Boolean
            if (valueDebug) {
                debugCache = true
                return debugCache
            }
            debugCache = false
            return debugCache;
        } catch (e: Exception) {

            throw java.lang.Exception(e)
        }
    }

    fun readBuildConfigField(context: Context, fieldName: String): Any? {
        try {
            // The class name is built from the runtime package name, so the lookup succeeds only
            // when BuildConfig was generated under that same name.
            val buildConfigClass = Class.forName("${context.packageName}.BuildConfig")
            val field = buildConfigClass.getDeclaredField(fieldName)
            field.isAccessible = true
            // Passing null reads the value as a static field, so no instance is needed.
            return field[null]
        } catch (e: ClassNotFoundException) {
            return false
        } catch (e: NoSuchFieldException) {
            return false
        } catch (e: IllegalAccessException) {
            return false
        } catch (e: Exception) {
            println("FSDK debug err4:${e.printStackTrace()}")
            return null
        }
    }
}
