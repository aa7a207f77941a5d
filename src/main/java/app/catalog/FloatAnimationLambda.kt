package app.catalog

import app.animation.AnimatableState
import coroutines.FlingAnimator
import app.gesture.GestureScope
import app.model.ConfigItem
import app.model.PackedVelocity
import app.model.PropertyKeys
import app.model.SemanticsKeys
import app.util.Checks

/**
 * Kinds 0 to 3 fling an [AnimatableState] by [value] (kinds 1 and 3 negate it).
 * Kind 4 scrolls a [GestureScope] vertically by the float argument and returns
 * the vertical amount consumed.
 */
class FloatAnimationLambda private constructor(
	val kind: Int,
	val target: Any,
	val value: Float
) : suspend (Any?) -> Any? {

	constructor(scope: GestureScope) : this(4, scope, 0f)

	constructor(state: AnimatableState, value: Float, kind: Int) : this(kind, state, value)

	override suspend fun invoke(argument: Any?): Any? {
		// Every kind outside 0 to 3 takes the scroll branch and casts target to GestureScope.
		when (kind) {
			0, 2 -> {
				FlingAnimator.fling(target as AnimatableState, value)
				return Unit
			}
			1, 3 -> {
				FlingAnimator.fling(target as AnimatableState, -value)
				return Unit
			}
			else -> {
				// The argument must be a Number, or the cast fails.
				val amount = (argument as Number).toFloat()
				val targetIndex = (target as GestureScope).state.store
				// Throws when the semantics map has no scrollBy action.
				val pattern = targetIndex.map.get(SemanticsKeys.scrollBy)
					as (suspend (PackedVelocity) -> PackedVelocity)?
					?: throw Checks.fail("Required value was null.")
				val screen = targetIndex.read(PropertyKeys.configItem)
					as ConfigItem
				// x = 0 in the high 32 bits, y = amount in the low 32 bits
				val packed = (0.0f.toRawBits().toLong() shl 32) or
					(amount.toRawBits().toLong() and 4294967295L)
				// Only the low 32 bits, the vertical part, are read back, so any horizontal result
				// is dropped.
				val y = pattern.invoke(PackedVelocity(packed)).packed
				return Float.fromBits((y and 4294967295L).toInt())
			}
		}
	}
}
