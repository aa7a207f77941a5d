package app.catalog

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/** Una sola fila con separación fija: solo se colocan los hijos que caben en el ancho máximo. */
class WrapRowMeasurePolicy(
    private val spacing: Int,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        medibles: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Children are measured unbounded, so widths are natural. Overflow is then decided by the
        // loop below.
        val placeables = medibles.map { it.measure(Constraints()) }
        val widths = placeables.map { it.width }
        val maxWidth = constraints.maxWidth

        // Cuántos hijos caben seguidos; el primero que se pasa del ancho y los siguientes quedan fuera.
        var count = widths.size
        var used = 0
        for ((index, w) in widths.withIndex()) {
            val gap = if (index == 0) 0 else spacing
            used += gap + w
            // With spacing 8, widths 40, 50, 60 and max 110, the running total is 40, then 98,
            // then 166. So count is 2.
            if (used > maxWidth) {
                count = index
                break
            }
        }

        val visible = placeables.take(count)
        val rowHeight = visible.maxOfOrNull { it.height } ?: 0
        // With no visible children, the width is 0 and the height is 0.
        val contentWidth = (count - 1).coerceAtLeast(0) * spacing + visible.sumOf { it.width }
        val layoutWidth = contentWidth.coerceAtMost(constraints.maxWidth)
        return layout(layoutWidth, rowHeight) {
            var x = 0
            for (p in visible) {
                // Each child is centered vertically in the row's tallest height.
                p.place(x, (rowHeight - p.height) / 2)
                x += p.width + spacing
            }
        }
    }
}
