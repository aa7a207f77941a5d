/*
 * Decides the not-roaming constraint. Work applies when its constraint value a is 4, and the
 * tracked state is unmet unless the device is both connected and not roaming.
 */
package app.constraints

import androidx.work.impl.model.WorkSpec
import app.state.ConstraintState
import app.trackers.ActivityFlowHolder
import u4.AnalyticsLogger

/**
 * A [ConstraintController] for roaming.
 */
class NetworkNotRoamingController constructor(
    tracker: ActivityFlowHolder<ConstraintState?>
) : ConstraintController<ConstraintState?>(tracker) {
    override val limit: Int = 7

    override fun isConstrained(spec: WorkSpec): Boolean {
        return spec.constraints.a == 4
    }

    override fun isConstrainedState(value: ConstraintState?): Boolean {
        val state = value as ConstraintState
        // The value must be non-null, because the cast rejects null.
        return !state.isConnected || !state.isNotRoaming
    }

    companion object {
        private val TAG = AnalyticsLogger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
