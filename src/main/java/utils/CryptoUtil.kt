package utils

import java.security.MessageDigest
import java.util.UUID

object CryptoUtil {
    @JvmField
    val instance = Hasher()

    class Hasher {
        fun generateSessionId(): String = UUID.randomUUID().toString()

        /** Lower-case hex of the SHA-256 digest. */
        fun hash(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
