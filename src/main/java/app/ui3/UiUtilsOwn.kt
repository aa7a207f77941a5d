// UiUtils as it is built: its own helpers. UiUtils.kt, the decompiled original, stays out (see tools/excluded.txt).
package app.ui3

import app.retry.ErrorAction
import app.vpn.FitSize
import app.vpn.ImageMode
import kotlin.math.roundToInt

abstract class UiUtils(@JvmField val kind: Int) {
    companion object {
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
        fun fitAspectRatio(imageWidth: kotlin.Int, imageHeight: kotlin.Int, canvasWidth: kotlin.Int, canvasHeight: kotlin.Int, sourceWidth: kotlin.Int, sourceHeight: kotlin.Int, modo: ImageMode): FitSize {
            return if ((imageWidth <= 0) || (imageHeight <= 0)) {
                FitSize(imageWidth, imageHeight)
            } else {
                val presetAspectRatio: kotlin.Float? = if ((canvasWidth <= 0) || (canvasHeight <= 0)) {
                    null
                } else {
                    // Si existen sourceWidth y sourceHeight, corrigen el ancho con su proporción
                    val baseWidth: kotlin.Double = if ((sourceWidth > 0) && (sourceHeight > 0)) {
                        canvasWidth.toDouble() * sourceWidth.toDouble() / sourceHeight.toDouble()
                    } else {
                        canvasWidth.toDouble()
                    }
                    val ratio: kotlin.Double = baseWidth / canvasHeight.toDouble()
                    // This rejects infinity, and it also rejects NaN because any comparison with
                    // NaN is false. A ratio of zero or less also leaves the image size unchanged.
                    if (Math.abs(ratio) <= kotlin.Double.MAX_VALUE && ratio > 0.0) {
                        ratio.toFloat()
                    } else {
                        null
                    }
                }
                if (presetAspectRatio == null) {
                    FitSize(imageWidth, imageHeight)
                } else {
                    val aspectRatio: kotlin.Float = presetAspectRatio
                    val imageAspectRatio: kotlin.Double = imageWidth.toDouble() / imageHeight.toDouble()
                    val preserved: FitSize =
                        when (modo.ordinal) {
                            0 -> {
                                // For example, a 1920x1080 image (ratio 1.777) with ratio 2.0
                                // gives 1920x960 in mode 0 (1920 / 2.0 = 960). In mode 1 it gives
                                // 2160x1080 (1080 * 2.0).
                                if (aspectRatio.toDouble() >= imageAspectRatio) {
                                    val targetHeight: kotlin.Int = (imageWidth.toDouble() / aspectRatio.toDouble()).roundToInt()
                                    FitSize(imageWidth, targetHeight)
                                } else {
                                    val targetWidth: kotlin.Int = (imageHeight.toDouble() * aspectRatio.toDouble()).roundToInt()
                                    FitSize(targetWidth, imageHeight)
                                }
                            }

                            1 -> {
                                if (aspectRatio.toDouble() < imageAspectRatio) {
                                    val targetHeight: kotlin.Int = (imageWidth.toDouble() / aspectRatio.toDouble()).roundToInt()
                                    FitSize(imageWidth, targetHeight)
                                } else {
                                    val targetWidth: kotlin.Int = (imageHeight.toDouble() * aspectRatio.toDouble()).roundToInt()
                                    FitSize(targetWidth, imageHeight)
                                }
                            }

                            else -> throw NoWhenBranchMatchedException()
                        }
                    var widthFixed: kotlin.Int = preserved.width
                    // Both sides are clamped to at least 1, so a very extreme ratio never produces
                    // a zero or negative size.
                    if (widthFixed < 1) widthFixed = 1
                    var heightFixed: kotlin.Int = preserved.height
                    if (heightFixed < 1) heightFixed = 1
                    // The tolerance is 1% of each original side, with a minimum of 1 px. With a
                    // width of 1920 the tolerance is 19.2, so a computed 1935 snaps back to 1920
                    // and small ratio errors do not change the size.
                    val toleranceWidth: kotlin.Double = imageWidth.toDouble() * 0.01
                    val finalToleranceWidth: kotlin.Double = if (toleranceWidth < 1.0) 1.0 else toleranceWidth
                    val tolerance: kotlin.Double = imageHeight.toDouble() * 0.01
                    val finalToleranceHeight: kotlin.Double = if (tolerance < 1.0) 1.0 else tolerance
                    val resultWidth: kotlin.Int = if (Math.abs(widthFixed - imageWidth) <= finalToleranceWidth) imageWidth else widthFixed
                    val resultHeight: kotlin.Int = if (Math.abs(heightFixed - imageHeight) <= finalToleranceHeight) imageHeight else heightFixed
                    FitSize(resultWidth, resultHeight)
                }
            }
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
