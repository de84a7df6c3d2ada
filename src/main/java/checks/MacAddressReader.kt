package checks

import android.content.Context
import android.net.ConnectivityManager
import com.fenvorio.fraudsdk.FD_SUB_DATA_DETAIL_TYPE
import java.net.NetPermission
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import com.google.gson.GsonBuilder

class MacAddressReader(context: Context) {

    private val connectivityManager: ConnectivityManager

    init {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    }

    /**
     * Returns null when no SecurityManager is installed. Otherwise it returns whether
     * getNetworkInformation is granted.
     */
    fun hasNetworkInfoPermission(): Boolean? {
        val g_security_manager: SecurityManager? = System.getSecurityManager()
        NetPermission("getNetworkInformation")
        if (g_security_manager != null) {
            try {
                g_security_manager.checkPermission(NetPermission("getNetworkInformation"))
            } catch (e: SecurityException) {
                return false
            }
            return true
        }
        return null
    }

    fun getMacAddress(): String {
        try {
            val networkInterfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            val obj: FD_SUB_DATA_DETAIL_TYPE<String> = FD_SUB_DATA_DETAIL_TYPE()
            obj.result = ""
            val hasNetworkInfoPermission: Boolean? = hasNetworkInfoPermission()
            for (networkInterface: NetworkInterface in networkInterfaces) {
                // Only wlan0, matched ignoring case, with a hardware address is used. Each skipped
                // interface overwrites error with its reason; a wlan0 found later clears it.
                if (!networkInterface.name.equals("wlan0", true) || networkInterface.hardwareAddress == null) {
                    if (networkInterface.hardwareAddress == null) {
                        obj.error = "Does not have rights to access hardware"
                    } else if (hasNetworkInfoPermission == false) {
                        obj.error = "Does not have sufficient permissions"
                    } else if (hasNetworkInfoPermission == null) {
                        obj.error = "Does not set security manager"
                    }
                } else {
                    obj.error = null
                    for (b: Byte in networkInterface.hardwareAddress!!) {
                        // The mask maps bytes to 0..255. For example, -1 becomes "ff" and then
                        // "FF", and 10 becomes "a" and then "0A". Every byte is followed by a
                        // colon, including the last.
                        val replaceAll = Integer.toHexString(b.toInt() and 255)
                        obj.result = obj.result.toString() + (if (replaceAll.length == 1) "0$replaceAll" else replaceAll)
                            .uppercase(Locale.getDefault()) + ":"
                    }
                    // Stops at the first matching interface.
                    break
                }
            }
            // result stays an empty string when no wlan0 address is read.
            return GsonBuilder().serializeNulls().create().toJson(obj)

        } catch (e: Exception) {
            throw Exception(e)
        }
    }

}
