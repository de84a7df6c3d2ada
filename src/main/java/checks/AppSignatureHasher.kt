/*
 * Produces one SHA-256, Base64 fingerprint of the running app's package name and signing
 * certificates, and caches it per instance. getAppSignature reads the signers from the package
 * manager. buildSignatureString parses each signer with toX509Certificate and appends that
 * certificate's SHA-1 digest, signature value and issuer name. sha256Base64 then hashes the joined
 * text. Each step appends a marker to the shared log string, and failures are rethrown as a plain
 * Exception whose message carries that trail plus the stack trace.
 */
package checks

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class AppSignatureHasher(context: Context?) : ContextWrapper(context) {
    /**
     * Once set, getAppSignature returns it without querying the package manager; the no-signer
     * sentinel is never stored here, so that case is re-read on each call.
     */
    private var cachedSignature: String? = null
    /**
     * Holds the package name at first, then is overwritten with the concatenated signer text that
     * gets hashed.
     */
    private var packageName: String? = null
    private val digestAlgorithm = "SHA-256"
    /**
     * Breadcrumb trail written by every method; it is never reset, so messages from later failures
     * also include markers from earlier calls.
     */
    private var log = ""
    /**
     * With two signers the result is the start value, then the first signer's three fields, then
     * the second's, in array order.
     */
    private fun buildSignatureString(signatures: Array<Signature>, packageName: String?): String? {

        log = log + " CheckCertifcate: Called -> "
        var signatureString = packageName
        for (sig in signatures) {
            val cert = toX509Certificate(sig) ?: return null
            val cert_sha1: String = getCertificateSha1(cert, signatureString)
            val signatureBase64: String = getSignatureBase64(cert, signatureString)
            val name: String = getIssuerName(cert, signatureString)
            // signatureString starts as the package name, so the result is name + sha1 +
            // signature + issuer for each signer. A null start becomes the text "null" through
            // Kotlin's nullable string plus.
            signatureString += cert_sha1 + signatureBase64 + name
        }
        log = log + " CheckCertifcate: Done -> "

        return signatureString
    }

    private fun getCertificateSha1(cert: X509Certificate, packageName: String?): String {

        log = log + " encoded: called -> "
        return try {
            val certDigest = MessageDigest.getInstance("SHA1").digest(cert.encoded)
            // NO_PADDING drops the trailing '=', so a 20-byte SHA-1 digest becomes 27 characters
            // instead of 28.
            val encoded = Base64.encodeToString(certDigest, Base64.NO_PADDING or Base64.NO_WRAP)
            log = log + " encoded: Done -> "
            encoded
        } catch (e: NoSuchAlgorithmException) {

            log = log + " encoded:NoSuchAlgorithmException" + " -> "
            // Catches run from narrow to broad; each puts the cause's stack trace into the new
            // message instead of chaining it as the cause.
            throw Exception(log + e.stackTraceToString())
        } catch (e: CertificateEncodingException) {

            log = log + " encoded:CertificateEncodingException" + " -> "
            throw Exception(log + e.stackTraceToString())
        } catch (e: Exception) {

            log = log + " encoded: Exception" + " -> "
            throw Exception(log + e.stackTraceToString())
        }
    }

    private fun toX509Certificate(sig: Signature): X509Certificate {

        log = "$log getCertificate: Called -> "
        // Signature bytes from the package manager are the signer's encoded certificate, which is
        // why they can be parsed as X.509.
        val signatureBytes = sig.toByteArray()
        val input: InputStream = ByteArrayInputStream(signatureBytes)
        val certFactory: CertificateFactory = try {
            CertificateFactory.getInstance("X509")
        } catch (e: CertificateException) {

            log = "$log getCertificate: CertificateException -> "
            throw Exception(log + e.stackTraceToString())
        }
        return try {
            val certificate = certFactory.generateCertificate(input) as X509Certificate
            log = "$log getCertificate: Done -> "
            certificate
        } catch (e: CertificateException) {

            log = "$log getCertificate: CertificateException -> "
            throw Exception(log + e.stackTraceToString())
        } catch (e: Exception) {

            log = "$log getCertificate: Exception -> "
            throw Exception(log + e.stackTraceToString())

        }
    }

    private fun getSignatureBase64(cert: X509Certificate, packageName: String?): String {
        log = "$log getSig: Called -> "

        return try {
            // This is the certificate's own signature value, made by its issuer, not a signature
            // over the APK.
            val signatureBytes = cert.signature.clone()
            val encoded = Base64.encodeToString(signatureBytes, Base64.NO_PADDING or Base64.NO_WRAP)
            log = "$log getSig: Done -> "
            encoded
        } catch (e: Exception) {

            log = "$log getSig: Exception -> "
            throw Exception(log + e.stackTraceToString())
        }
    }

    private fun sha256Base64(input: String?): String? {

        log = "$log hash: called -> "
        // A null input yields null, which getAppSignature then stores and returns.
        if (input == null) return null
        return try {
            val digest = MessageDigest.getInstance(digestAlgorithm)
            digest.update(input.toByteArray(StandardCharsets.UTF_8))
            val hashBytes = digest.digest()
            // The 32-byte SHA-256 digest becomes 43 characters without padding or line breaks.
            val encoded = Base64.encodeToString(hashBytes, Base64.NO_PADDING or Base64.NO_WRAP)
            log = "$log hash: Done -> "
            encoded
        } catch (e: NoSuchAlgorithmException) {

            log = "$log hash: NoSuchAlgorithmException -> "
            throw Exception(log + e.stackTraceToString())
        } catch (e: Exception) {

            log = "$log hash: Exception -> "
            throw Exception(log + e.stackTraceToString())

        }
    }

    private fun getIssuerName(cert: X509Certificate, packageName: String?): String {
        return try {
            log = "$log name: Called -> "
            // The issuer's distinguished name is taken in its string form.
            val issuerName = cert.issuerDN.name
            log = "$log name: Done -> "
            issuerName
        } catch (e: Exception) {
            log = "$log name: Exception -> "
            throw Exception(log + e.stackTraceToString())
        }
    }

    /**
     * Returns the cached hash when present; otherwise it fetches the signers, builds and hashes
     * the text, and caches the result.
     */
    fun getAppSignature(): String? {

        log = "${log}Started -> "
        val currentSignature = cachedSignature
        if (currentSignature != null) return cachedSignature
        packageName = getPackageName()
        try {
            var signatures: Array<Signature>?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                signatures = getPackageManager().getPackageInfo(
                    packageName!!,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo!!.apkContentsSigners
                log = "$log PackageManager.GET_SIGNING_CERTIFICATES -> "
            } else {
                signatures = getPackageManager().getPackageInfo(
                    packageName!!,
                    PackageManager.GET_SIGNATURES
                ).signatures
                log = "$log PackageManager.GET_SIGNATURES -> "
            }
            // An empty or missing signer list returns this sentinel text without caching it.
            if (signatures == null || signatures.size <= 0) return "INAVALID_NO_SIGNATURE_FOUND"
            packageName = buildSignatureString(signatures, packageName)
            cachedSignature = sha256Base64(packageName)
            return cachedSignature
        } catch (e: Exception) {
            // Whatever escapes the helpers is wrapped again, so the message holds the log trail
            // plus nested stack traces.
            val error = log + e.stackTraceToString()
            throw Exception(error)
        }
    }

}
