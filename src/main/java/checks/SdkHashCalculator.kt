package checks

import android.content.Context
import utils.CryptoUtil
import java.io.File

class SdkHashCalculator(private val context: Context) {

    /** Hex SHA-256 of the app's installed code file. */
    fun calculate(): String = CryptoUtil.instance.hash(File(context.applicationInfo.sourceDir).readBytes())
}
