/*
 * Marks itself placed once laid out. On bringIntoView it runs the kind-0 launchers inside
 * coroutineScope, which suspends until both child coroutines they start have finished.
 * computeTargetBounds maps a child's local rectangle into this node's coordinates. It returns null
 * unless this node is attached and placed, the child's wrapped coordinator is attached, and the
 * rectangle provider returns bounds.
 */
package app.tasks

import app.geometry.Rect2
import app.layout.LayoutUtils
import app.layout.NodeCoordinator
import app.layout.PlacementAware
import app.modifier.ModifierNode
import app.positioning.PlacementCallback
import app.relocation.ModifierLocal
import app.render.BoundsProvider
import coroutines.BringIntoViewScope
import kotlinx.coroutines.coroutineScope

class BringIntoViewRequester : PlacementAware, ModifierLocal, ModifierNode() {

	lateinit var requester: BringIntoViewScope

	/**
	 * Set by onPlaced and never cleared here; computeTargetBounds returns null while it is false.
	 */
	var placed = false

	override fun isPlacementRequired() = false

	override fun onPlaced(callback: PlacementCallback) { placed = true }

	override suspend fun bringIntoView(child: NodeCoordinator, childBounds: BoundsProvider) {
		coroutineScope(BringIntoViewLaunchers(null, this, child, childBounds, BringIntoViewRequestLambda(this, child, childBounds, 0), 0))
	}

	companion object {
		fun computeTargetBounds(
			bringIntoViewRequester: BringIntoViewRequester,
			layoutCoordinates: NodeCoordinator,
			localRect: BoundsProvider
		): Rect2? {
			var bounds: Rect2? = null
			if (bringIntoViewRequester.isAttached && bringIntoViewRequester.placed) {
				val layoutNode = LayoutUtils.requireCoordinator(bringIntoViewRequester)
				var coordinatorWrapper: NodeCoordinator? = layoutCoordinates
				if (!layoutCoordinates.wrapped().isAttached) {
					coordinatorWrapper = null
				}
				if (coordinatorWrapper != null) {
					bounds = localRect()
					bounds?.let { localBounds ->
						val viewportBounds = layoutNode.localBoundingBox(coordinatorWrapper, false)
						val left = viewportBounds.left
						val top = viewportBounds.top
						// Packs the raw float bits of left into the high 32 bits and those of top
						// into the low 32 bits. The mask keeps a negative top such as -1f, whose
						// raw Int is negative, from filling the high half with ones.
						val packed1a = top.toRawBits().toLong() and 0xFFFFFFFFL or (left.toRawBits().toLong() shl 32)
						bounds = localBounds.translate(packed1a)
					}
				}
			}
			return bounds
		}

	}
}
