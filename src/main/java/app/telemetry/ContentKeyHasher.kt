package app.telemetry

import java.security.MessageDigest

/** Clave corta (primeros 12 caracteres hex de un SHA-256) a partir del nombre, el versionCode y, si la
 * hay, la parte. Estable entre dispositivos: la misma entrada siempre da la misma clave. */
internal object ContentKeyHasher {
    @JvmStatic
    fun contentKey(versionCode: Int, part: Int, nameDarkness: String): String? {
        if (versionCode <= 0) return null
        val source = buildString {
            append("etv:contenido:v1:").append(nameDarkness).append(':').append(versionCode)
            // A part of 0 or below is left out, so it gives the same key as having no part.
            if (part > 0) append(':').append(part)
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(source.toByteArray(Charsets.UTF_8))
        // The 12 hex digits kept are 48 bits of the digest.
        return buildString(digest.size * 2) {
            for (byte in digest) {
                // Masking makes the byte unsigned: -1 becomes 255, written "ff".
                val x = byte.toInt() and 0xFF
                append(hexDigits[x ushr 4]).append(hexDigits[x and 0x0F])
            }
        }.take(12)
    }

    @JvmField
    val hexDigits = "0123456789abcdef".toCharArray()
}
