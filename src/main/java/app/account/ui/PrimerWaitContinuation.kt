/*
 * Continuation object for the suspending method esperarSuMomento of PrimerDiagnosticoViewModel; it
 * keeps the view model and a set of fields that the method can read from it.
 */
package app.account.ui

import app.primer.DiagnosticStep
import com.dorvivik.feature.profile.PrimerDiagnosticoViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PrimerWaitContinuation(
    val value: PrimerDiagnosticoViewModel,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var contextScope: (() -> Any?)? = null
    var step: DiagnosticStep? = null
    var count: Int = 0
    var attempt: Int = 0
    var index: Int = 0
    var total: Int = 0
    var offset: Int = 0
    var started: Boolean = false
    var waiting: Boolean = false
    var ready: Boolean = false
    var finished: Boolean = false
    var cancelled: Boolean = false
    var coroutineScope: Any? = null
    var suspendFlags: Int = 0

    /**
     * On resume, stores the result, sets the sign bit of suspendFlags to mark the call as a
     * resumption, then re-enters esperarSuMomento with this object.
     */
    override fun invokeSuspend(result: Any?): Any? {
        coroutineScope = result
        suspendFlags = suspendFlags or Int.MIN_VALUE
        return value.esperarSuMomento(null, this)
    }
}
