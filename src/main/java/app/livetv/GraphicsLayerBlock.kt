/*
 * Drives one graphics-layer property from an animated progress value: kind 0 translates down, 1
 * sets alpha, 2 scales about the center, 3 scales from the bottom-left, and any other kind sets
 * alpha.
 */
package app.livetv

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin

class GraphicsLayerBlock(
    private val progress: State<Float>,
    private val kind: Int,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(p1: GraphicsLayerScope) {
        val v = progress.value
        when (kind) {
            // Progress 0.5 moves the layer down 200 pixels.
            0 -> p1.translationY = 400f * v
            1 -> p1.alpha = v
            2 -> {
                p1.scaleX = v
                p1.scaleY = v
            }
            3 -> {
                p1.scaleX = v
                p1.scaleY = v
                p1.transformOrigin = TransformOrigin(0f, 1f)
            }
            else -> p1.alpha = v
        }
    }
}
