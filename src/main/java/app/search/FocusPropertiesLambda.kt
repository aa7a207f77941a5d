/*
 * Runs one of two callbacks over a shared PendingResultGate, chosen by caseId. Case 0 sets up the
 * given properties object, and any other value handles a DisposableEffectScope. The gate's
 * pendingCounter links them: the effect branch raises it, and the properties branch reads it.
 */
package app.search

import androidx.compose.runtime.DisposableEffectScope
import app.ui4.PendingResultGate

class FocusPropertiesLambda(
    private val focusState: PendingResultGate,
    private val caseId: Int
) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        when (caseId) {
            0 -> {
                val properties = it as b1.o_2
                // A counter above zero passes focusState.sharedState; zero or below falls back to
                // b1.u_2.b. For example, a count of 1 selects sharedState.
                val nextId = if (focusState.pendingCounter.g() > 0) focusState.sharedState else b1.u_2.b
                properties.a(nextId)
                val lambda = b1.u_2.c
                properties.d(lambda)
                properties.e(lambda)
                return Unit
            }

            else -> {
                it as DisposableEffectScope
                // Incrementa el contador al iniciar el efecto.
                val count = focusState.pendingCounter.g() + 1
                focusState.pendingCounter.h(count)
                return d.b_2(focusState, 7)
            }
        }
    }
}
