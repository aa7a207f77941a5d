package androidx.room

import app.vpn2.ReadErrorHandler
import flow.BaseFlow
import flow.DataFlow
import flow.FlowCollector
import flow.StateFlowFactory
import flowcontrol.AbortFlowException
import functions.SuspendFunction2
import transform.FlowTransform

/**
 * Wraps the flow [e] with a collector selected by [d]:
 *  - 0 and 3 collect through an [o_2] built from [f];
 *  - 1 hands an upstream failure to the handler in [f];
 *  - 2 collects until the [o_2] collector aborts.
 */
class p_2(
    @JvmField val e: DataFlow,
    @JvmField val f: Any?,
    @JvmField val d: Int,
) : DataFlow {

    override suspend fun collect(collector: FlowCollector) {
        when (d) {
            // Mode 0 uses collector variant 0 with the table names in f.
            0 -> e.collect(o_2(collector, f as Array<String>, 0))
            1 -> {
                // Collects upstream and returns its failure, if any.
                val cause = StateFlowFactory.collectCatching(e, collector)
                // Only a failure reaches the handler; normal completion returns without calling
                // it.
                if (cause != null) {
                    (f as ReadErrorHandler).invoke(collector, cause)
                }
            }
            2 -> {
                val upstream = e as BaseFlow
                // Mode 2 needs a BaseFlow upstream; other flow types fail the cast.
                val wrapped = o_2(f as SuspendFunction2, collector, 4)
                try {
                    upstream.collect(wrapped)
                } catch (ex: AbortFlowException) {
                    // Only an abort raised by this collector ends the collection quietly.
                    if (ex.owner !== wrapped) {
                        throw ex
                    }
                }
            }
            else -> e.collect(o_2(collector, f as FlowTransform, 11))
        }
    }
}
