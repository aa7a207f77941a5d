/*
 * Places its child at the bottom-right corner of a given pixel area, inset by a padding. Its
 * signature matches a layout measure function.
 */
package app.player

import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

/** Mide el contenido sin restricciones y lo coloca sin ocupar espacio propio. */
class LayoutPlacement(
    val widthPx: Int,
    val heightPx: Int,
    val paddingPx: Int
) : (MeasureScope, Measurable, Constraints) -> MeasureResult {
    override fun invoke(
        scope: MeasureScope,
        medible: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val placeable = medible.measure(Constraints())
        return scope.layout(0, 0, emptyMap()) {
            // Offsets are from the zero-size layout's origin. For example, width 1920, a child 300
            // wide and padding 40 give x = 1580; height works the same way.
            placeable.place(
                widthPx - placeable.width - paddingPx,
                heightPx - placeable.height - paddingPx
            )
        }
    }
}
