// UiUtils as it is built: its own helpers. UiUtils.kt, the decompiled original, stays out (see tools/excluded.txt).
package app.ui3

import app.retry.ErrorAction

abstract class UiUtils(@JvmField val kind: Int) {
    companion object {
        const val DEFAULT_MODE: kotlin.Int = 0

        const val DEFAULT_FLAGS: kotlin.Int = 0

        /** Letra de los rótulos pequeños de tiempo: la monoespaciada de los rótulos del kit (lineHeader). */
        val defaultFont: androidx.compose.ui.text.font.FontFamily = androidx.compose.ui.text.font.FontFamily.Monospace

        @JvmField
        @Volatile
        var sharedToken: String? = null

        @JvmStatic
        fun loadPublicKeyBytes(): kotlin.ByteArray {
            val pem = "-----BEGIN PUBLIC KEY-----\n" +
                    "MCowBQYDK2VwAyEAYGuKPFOTtMExOdtQtw8qhSpS62Qn3TyGXqe/omhWGIk=\n" +
                    "-----END PUBLIC KEY-----"
            // Lines starting with "-----" are the PEM armour. Dropping them and joining what is
            // left gives a single Base64 body.
            val b64: kotlin.String = pem.lines().filterNot { it.startsWith("-----") }.joinToString("")
            val der: kotlin.ByteArray = android.util.Base64.decode(b64, android.util.Base64.DEFAULT)
            // A length other than 44 is rejected. On success the result is always exactly 32
            // bytes.
            require(der.size == 44) { "SPKI ed25519 inesperado: ${der.size} bytes" }
            // Los 12 primeros bytes son la cabecera SPKI; el resto es la clave ed25519
            return der.copyOfRange(12, 44)
        }

        @JvmStatic
        fun errorButtons(middle: ErrorAction?): kotlin.collections.List<ErrorAction?> {
            val retry: ErrorAction = ErrorAction.REINTENTAR
            // The middle button may be neither REINTENTAR nor NOTIFICAR, because those already
            // occupy the outer slots. null is accepted and ends up in the middle, so the result
            // always has 3 entries, such as [REINTENTAR, null, NOTIFICAR].
            if (middle != retry) {
                val notify: ErrorAction = ErrorAction.NOTIFICAR
                if (middle != notify) {
                    return listOf(retry, middle, notify)
                }
            }
            throw IllegalArgumentException("el bot\u00f3n del medio no puede ser " + middle)
        }

    }

    override fun hashCode(): kotlin.Int {
        return when (kind) {
            // With kind 23 the hash comes from the toString text. All instances of the same class
            // with kind 23 therefore hash equally.
            23 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    override fun toString(): kotlin.String {
        return when (kind) {
            23 -> {
                val name: kotlin.String? = javaClass.kotlin.simpleName
                // !! throws a NullPointerException if d() yields null.
                name!!
            }
            else -> super.toString()
        }
    }
}
