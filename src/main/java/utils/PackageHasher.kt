package utils

import android.content.Context
import com.fenvorio.fraudsdk.FD_DATA_TYPE
import java.nio.charset.StandardCharsets

class PackageHasher private constructor() {

    /** Hash of the sorted names of all installed packages. */
    fun computeAllPackagesHash(ctx: Context): String {
        val names = ctx.packageManager.getInstalledPackages(0).map { it.packageName }.sorted()
        return CryptoUtil.instance.hash(names.joinToString(",").toByteArray(StandardCharsets.UTF_8))
    }

    /** True only when a packages hash was stored and the installed packages no longer match it. */
    fun checkNewApps(ctx: Context, fd: FD_DATA_TYPE): Boolean {
        val stored = fd.allPackagesHash ?: return false
        return stored != computeAllPackagesHash(ctx)
    }

    companion object {
        @JvmField
        val instance = PackageHasher()
    }
}
