package app.catalog.sync

import app.ui3.m_2
import c1.e_2
import d1.h0_2
import d1.s_2
import f1.d_2
import f1.f_2
import k0.v2_2
import app.ui4.ThemeColors

/** Lambdas de la animación del splash. Con el selector 0 dibuja detrás del
 *  contenido un círculo con degradado radial; con cualquier otro valor aplica
 *  la capa gráfica del contenido a partir de los mismos dos estados. */
class SplashAnimationLambda(
    private val readAlpha: v2_2<Float>,
    private val readRotation: v2_2<Float>,
    private val sdkAddon: Int,
) : (Any?) -> Unit {
    override fun invoke(obj1: Any?) {
        when (sdkAddon) {
            0 -> {
                // Selector 0 expects a d_2 argument; any other type throws ClassCastException.
                val drawScope = obj1 as d_2
                val colores = s_2.b(ThemeColors.accentColor(), readAlpha.value)
                // The middle stop is 30% of the current alpha, e.g. 1.0 gives 0.3; the last stop
                // is fully transparent.
                val colores2 = s_2.b(ThemeColors.accentColor(), readAlpha.value * 0.3f)
                val colors = s_2.b(ThemeColors.accentColor(), 0.0f)
                val listOf = listOf(s_2(colores), s_2(colores2), s_2(colors))
                // The size packs width into the high 32 bits and height into the low 32, each as
                // raw float bits.
                val width = Float.fromBits((drawScope.c() shr 32).toInt())
                val gamma = 2f
                val halfHeight = Float.fromBits((drawScope.c() and 0xFFFFFFFFL).toInt()) / gamma
                val halfWidthBits = (width / gamma).toRawBits().toLong()
                // Centro del área de dibujo, empaquetado como dos floats en un long
                val offset = (halfHeight.toRawBits().toLong() and 0xFFFFFFFFL) or (halfWidthBits shl 32)
                drawScope.X(
                    m_2.w(listOf, offset, readRotation.value * gamma, 8),
                    e_2.d(drawScope.c()) / 2.0f,
                    drawScope.f0(),
                    f_2.b,
                )
            }
            else -> {
                // Every nonzero selector expects an h0_2 argument instead.
                val graphicsLayerScope = obj1 as h0_2
                graphicsLayerScope.g(readAlpha.value)
                graphicsLayerScope.h(readAlpha.value)
                graphicsLayerScope.b(readRotation.value)
            }
        }
    }
}
