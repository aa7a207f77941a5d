package app.render

import layout.PlacedItem
import layout.PlacementArea

/** Places [item] at the origin of the scope it is invoked with; [kind] selects the placement call. */
class DispatchLambda(
    @JvmField val item: PlacedItem,
    @JvmField val kind: Int,
) : (PlacementArea) -> Unit {

    override fun invoke(scope: PlacementArea) {
        when (kind) {
            // Every kind places the item at offset 0,0; only the placement call differs.
            0, 4, 9, 10, 11, 12 -> PlacementArea.positionRelative(scope, item, 0, 0)
            8 -> PlacementArea.positionWithLayer(scope, item, 0, 0)
            else -> PlacementArea.position(scope, item, 0, 0)
        }
    }
}
