/*
 * Base type for constraint checks that pair a tracker's value with a per-WorkSpec test and an
 * integer limit.
 */
package app.constraints

import androidx.work.impl.model.WorkSpec
import app.trackers.ActivityFlowHolder

/**
 * A controller for a single-input-based constraint.
 *
 * Implementations should apply whatever logic they want to the data from [tracker] to
 * determine whether their constraint is met.
 */
abstract class ConstraintController<T> constructor(
    val tracker: ActivityFlowHolder<out T?>
) {
    abstract val limit: Int

    /**
     * Subclasses return true when the tracked value leaves the constraint unmet.
     */
    abstract fun isConstrainedState(value: T?): Boolean

    abstract fun isConstrained(spec: WorkSpec): Boolean
}
