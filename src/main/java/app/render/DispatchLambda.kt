package app.render

import androidx.compose.ui.layout.Placeable

/** Places [item] at the origin of the scope it is invoked with; [kind] selects the placement call. */
class DispatchLambda(
    @JvmField val item: Placeable,
    @JvmField val kind: Int,
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            when (kind) {
                // Every kind places the item at offset 0,0; only the placement call differs.
                0, 4, 9, 10, 11, 12 -> item.placeRelative(0, 0)
                8 -> item.placeWithLayer(0, 0)
                else -> item.place(0, 0)
            }
        }
    }
}
