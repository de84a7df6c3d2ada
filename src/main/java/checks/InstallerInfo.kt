package checks

import android.content.Context
import android.os.Build

class InstallerInfo {

    /** Package name of the app that installed this one, or null when unknown. */
    fun getInstaller(context: Context): String? {
        val pm = context.packageManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            pm.getInstallerPackageName(context.packageName)
        }
    }
}
