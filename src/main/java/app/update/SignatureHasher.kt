package app.update

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

/** Calcula las huellas SHA-256 de los certificados que firmaron un APK instalado. */
object SignatureHasher {

    /** Huellas SHA-256 en hexadecimal de cada certificado que firmó [info], como conjunto. */
    fun signatureHashes(info: PackageInfo): Set<String> {
        // On API 28 and later this is never null, only possibly empty; null means an older release
        // where signingInfo does not exist.
        val contentSigners: Array<Signature>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signing = info.signingInfo
                when {
                    signing != null -> signing.apkContentsSigners ?: emptyArray()
                    else -> emptyArray()
                }
            } else {
                null
            }
        // Sin firmantes del contenido se recurre a las firmas del paquete
        @Suppress("DEPRECATION")
        val legacySigners = info.signatures
        // Content signers win when present; a null or empty array falls back to the legacy
        // signatures, and with neither the result is an empty set.
        val signers: List<Signature> = when {
            !contentSigners.isNullOrEmpty() -> contentSigners.toList()
            legacySigners != null -> legacySigners.toList()
            else -> emptyList()
        }
        return signers.map { signature ->
            val digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
            // Each byte becomes two uppercase hex digits, so each hash has 64 characters;
            // identical certificates collapse into one entry.
            digest.joinToString("") { "%02X".format(it) }
        }.toSet()
    }
}
