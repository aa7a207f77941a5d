/*
 * Serves several constraint kinds from one class. The mode picks both the WorkSpec flag tested in
 * isConstrained and how isConstrainedState reads the tracked value, and it fixes the limit at
 * construction.
 */
package app.constraints

import android.os.Build
import androidx.work.impl.model.WorkSpec
import app.state.ConstraintState
import app.trackers.ActivityFlowHolder
import app.trackers.BooleanStateTracker

/** [mode] selects which constraint flag and which state check apply. */
class ModeConstraintCtrlr : ConstraintController<Any?> {
    val mode: Int

    override val limit: Int

    constructor(tracker: ActivityFlowHolder<out Any?>, mode: Int) : super(tracker) {
        this.mode = mode
        // Example: mode 4 gives 9, while mode 1 through this constructor gives 6, not the 5 set by
        // the Boolean-tracker constructor.
        limit = (when (mode) {
            2 -> 7
            3 -> 7
            4 -> 9
            else -> 6
        })
    }

    constructor(tracker: BooleanStateTracker) : super(tracker) {
        mode = 1
        limit = 5
    }

    override fun isConstrained(spec: WorkSpec): Boolean {
        return when (mode) {
            0 -> spec.constraints.b
            1 -> spec.constraints.d
            2 -> spec.constraints.a == 2
            3 -> {
                val networkType: Int = spec.constraints.a
                // Matches type value 3 on any SDK, and 6 only when SDK_INT is at least 30.
                networkType == 3 || Build.VERSION.SDK_INT >= 30 && networkType == 6
            }
            else -> spec.constraints.e
        }
    }

    override fun isConstrainedState(value: Any?): Boolean {
        if (mode == 2) {
            val state = value as ConstraintState
            if (Build.VERSION.SDK_INT >= 26) {
                return !state.isConnected || !state.isValidated
            }
            return !state.isConnected
        }

        if (mode != 3) {
            // Every mode other than 2 and 3 expects the tracker to emit a Boolean, and it reports
            // constrained when that Boolean is false.
            return !(value as Boolean)
        }
        val state = value as ConstraintState
        return !state.isConnected || state.isMetered
    }
}
