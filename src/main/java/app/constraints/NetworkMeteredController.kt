/*
 * Decides the metered-network constraint. Work applies when its constraint value a is 5, and the
 * tracked ConstraintState is judged unmet when disconnected or, from SDK 26, also when not
 * metered.
 */
package app.constraints

import android.os.Build
import androidx.work.impl.model.WorkSpec
import app.state.ConstraintState
import app.trackers.ActivityFlowHolder
import u4.AnalyticsLogger

/** A [ConstraintController] for metered networks. */
class NetworkMeteredController constructor(
    tracker: ActivityFlowHolder<ConstraintState?>
) : ConstraintController<ConstraintState?>(tracker) {
    override val limit: Int = 7

    override fun isConstrained(spec: WorkSpec): Boolean {
        return spec.constraints.a == 5
    }

    override fun isConstrainedState(value: ConstraintState?): Boolean {
        val stateValue = value as ConstraintState
        // Before SDK 26 meteredness is not consulted, so any connected state counts as met.
        if (Build.VERSION.SDK_INT >= 26) {
            return !stateValue.isConnected || !stateValue.isMetered
        } else {
            AnalyticsLogger.get()
            return !stateValue.isConnected
        }
    }

    companion object {
        private val TAG = AnalyticsLogger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
