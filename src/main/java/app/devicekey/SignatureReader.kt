package app.devicekey

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Log
import java.security.MessageDigest

/**
 * Lee el certificado de firma de la app. La huella es un SHA-256 con dos puntos
 * (AA:BB:CC...).
 */
class SignatureReader(private val context: Context) {

    /** La identidad completa de la app: nombre del paquete + huella de su firma. */
    fun getAppIdentity(): AppIdentity {
        val packageName = context.packageName
        val signatureHash =
            runCatching {
                // Only the first returned certificate is hashed, and an empty array gives a null
                // hash.
                val signature = getSigningCertificates().firstOrNull()
                signature
                    ?.let { MessageDigest.getInstance("SHA-256").digest(it.toByteArray()) }
                    ?.joinToString(":") { "%02X".format(it) }
            }
                .getOrElse { error ->
                    Log.w(LOG_TAG, "No se pudo leer la firma: ${error.message}")
                    // Any read or hash failure gives a null hash, but the package name is still
                    // returned.
                    null
                }
        return AppIdentity(packageName = packageName, signatureHash = signatureHash)
    }

    /**
     * Firma con la que se instaló la app. A partir de API 28 (Pie) usamos
     * historial de firmas firmantes, que soporta rotación de firma. Por debajo,
     * la lectura usa GET_SIGNATURES deprecado.
     */
    @Suppress("DEPRECATION")
    fun getSigningCertificates(): Array<Signature> {
        val packageManager = context.packageManager
        val packageName = context.packageName
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info =
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            // With no signing info the array is empty and the hash ends up null.
            val signingInfo = info.signingInfo ?: return emptyArray()
            // Rotation history applies only with a single signer, so multiple signers use the
            // content signers.
            if (signingInfo.hasMultipleSigners()) {
                signingInfo.apkContentsSigners
            } else {
                signingInfo.signingCertificateHistory ?: signingInfo.apkContentsSigners
            }
        } else {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                .signatures
                ?: emptyArray()
        }
    }

    private companion object {
        const val LOG_TAG = "ETV_APKID"
    }
}
