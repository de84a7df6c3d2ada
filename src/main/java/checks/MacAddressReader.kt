/*
 * Reads the hardware address of the wlan0 interface and returns it as JSON with result and error
 * fields, nulls included through Gson. getMacAddress walks the network interfaces and formats the
 * first wlan0 address it finds as uppercase hex pairs. hasNetworkInfoPermission only decides which
 * error text is recorded for an interface that is skipped.
 */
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

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Returns null when no SecurityManager is installed, true when the getNetworkInformation check
     * passes, and false when it throws.
     */
    fun hasNetworkInfoPermission(): Boolean? {
        val securityManager: SecurityManager? = System.getSecurityManager()
        if (securityManager != null) {
            try {
                securityManager.checkPermission(NetPermission("getNetworkInformation"))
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
            val macDetail: FD_SUB_DATA_DETAIL_TYPE<String> = FD_SUB_DATA_DETAIL_TYPE()
            // Starting from empty keeps the appends below from beginning with the text "null".
            macDetail.result = ""
            val hasNetworkInfoPermission: Boolean? = hasNetworkInfoPermission()
            for (networkInterface: NetworkInterface in networkInterfaces) {
                // Only wlan0, matched ignoring case, with a hardware address is used. Each skipped
                // interface overwrites error with its reason; a wlan0 found later clears it.
                if (!networkInterface.name.equals("wlan0", true) || networkInterface.hardwareAddress == null) {
                    // The branches are tested in order, so a missing address wins over permission
                    // reasons; a non-wlan0 interface with an address and permission true leaves
                    // the previous error in place.
                    if (networkInterface.hardwareAddress == null) {
                        macDetail.error = "Does not have rights to access hardware"
                    } else if (hasNetworkInfoPermission == false) {
                        macDetail.error = "Does not have sufficient permissions"
                    } else if (hasNetworkInfoPermission == null) {
                        macDetail.error = "Does not set security manager"
                    }
                } else {
                    macDetail.error = null
                    for (b: Byte in networkInterface.hardwareAddress!!) {
                        // Masking with 255 maps signed bytes to 0..255; for example byte -86
                        // becomes 170, hex aa, which is then padded and uppercased to AA.
                        val hex = Integer.toHexString(b.toInt() and 255)
                        // Every byte, the last included, gets a trailing colon, giving for example
                        // AA:BB:CC:DD:EE:FF:.
                        macDetail.result = macDetail.result.toString() + (if (hex.length == 1) "0$hex" else hex)
                            .uppercase(Locale.getDefault()) + ":"
                    }
                    // Stops at the first matching interface, so later interfaces cannot overwrite
                    // result or error.
                    break
                }
            }
            return GsonBuilder().serializeNulls().create().toJson(macDetail)

        } catch (e: Exception) {
            // Any failure, including enumerating the interfaces, is rethrown wrapped with the
            // original as its cause.
            throw Exception(e)
        }
    }

}
