// UiUtils as it is built: its own helpers. UiUtils.kt, the decompiled original, stays out (see tools/excluded.txt).
package app.ui3

import app.retry.ErrorAction
import app.vpn.FitSize
import app.vpn.ImageMode
import kotlin.math.roundToInt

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

        /**
         * The size to draw a picture of [imageWidth]x[imageHeight] (the player's box) so that it
         * keeps the aspect of a [canvasWidth]x[canvasHeight] video whose pixels are
         * [sourceWidth]:[sourceHeight] wide: AJUSTADO fits inside the box, LLENAR fills it. An
         * unknown video size or aspect leaves the box as it is, and a result within 1% of a side
         * snaps back to it.
         */
        @JvmStatic
        fun fitAspectRatio(imageWidth: kotlin.Int, imageHeight: kotlin.Int, canvasWidth: kotlin.Int, canvasHeight: kotlin.Int, sourceWidth: kotlin.Int, sourceHeight: kotlin.Int, modo: ImageMode): FitSize {
            if (imageWidth <= 0 || imageHeight <= 0 || canvasWidth <= 0 || canvasHeight <= 0) return FitSize(imageWidth, imageHeight)
            // Si existen sourceWidth y sourceHeight, corrigen el ancho con su proporción
            val baseWidth = if (sourceWidth > 0 && sourceHeight > 0) canvasWidth.toDouble() * sourceWidth / sourceHeight else canvasWidth.toDouble()
            val ratio = baseWidth / canvasHeight
            if (!(Math.abs(ratio) <= kotlin.Double.MAX_VALUE && ratio > 0.0)) return FitSize(imageWidth, imageHeight)
            val aspectRatio = ratio.toFloat().toDouble()
            val imageAspectRatio = imageWidth.toDouble() / imageHeight
            // For example, a 1920x1080 box with ratio 2.0 gives 1920x960 fitted and 2160x1080 filled.
            val porAncho = if (modo == ImageMode.AJUSTADO) aspectRatio >= imageAspectRatio else aspectRatio < imageAspectRatio
            val width = (if (porAncho) imageWidth else (imageHeight * aspectRatio).roundToInt()).coerceAtLeast(1)
            val height = (if (porAncho) (imageWidth / aspectRatio).roundToInt() else imageHeight).coerceAtLeast(1)
            val toleranceWidth = maxOf(imageWidth * 0.01, 1.0)
            val toleranceHeight = maxOf(imageHeight * 0.01, 1.0)
            return FitSize(
                if (Math.abs(width - imageWidth) <= toleranceWidth) imageWidth else width,
                if (Math.abs(height - imageHeight) <= toleranceHeight) imageHeight else height,
            )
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
