package app.catalog

import androidx.compose.ui.layout.Placeable

/**
 * Bloque de colocación de un layout; el `kind` selecciona el cálculo.
 */
class LayoutPlacementBlock(
    val payload: Any,
    val primary: Int,
    val extent: Int,
    val gap: Int,
    val kind: Int
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        when (kind) {
            0 -> {
                // Fila: centrados en vertical dentro de `extent`, separados por `gap`.
                val measurables = payload as ArrayList<*>
                var x = 0
                d8.n_2.O0(measurables, primary).forEachIndexed { _, placeable ->
                    val p = placeable as Placeable
                    // Integer halving: with extent 50 and height 21, y is 14, leaving the extra
                    // pixel below.
                    val y = (extent - p.height) / 2
                    scope.place(p, x, y)
                    // The gap is added after every item, including the last.
                    x += p.width + gap
                }
            }
            else -> {
                // Centrado en `primary`, limitado a [0, extent - ancho] y colocado encima.
                val offset = payload as Placeable
                // maxOf keeps the range valid when the item is wider than extent. Example: primary
                // 30, width 100, extent 80 gives x = 0. The negative y lifts the item by its
                // height plus gap.
                scope.placeRelative(
                    offset,
                    (primary - offset.width / 2).coerceIn(
                        0,
                        maxOf(0, extent - offset.width)
                    ),
                    -offset.height - gap
                )
            }
        }
    }
}
