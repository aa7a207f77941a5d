package app.livetv

import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsLayerBlock(
    private val progress: k0.v2_2<Float>,
    private val kind: Int,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(p1: GraphicsLayerScope) {
        // Progress is read once, so every property set below uses the same value.
        val v = progress.value
        when (kind) {
            // Kind 0 scales progress by 400, e.g. 0.5 gives 200.
            0 -> p1.n(400f * v)
            1 -> p1.b(v)
            2 -> {
                p1.g(v)
                p1.h(v)
            }
            3 -> {
                p1.g(v)
                p1.h(v)
                p1.m(d1.o_2.g(0f, 1f))
            }
            else -> p1.b(v)
        }
    }
}
