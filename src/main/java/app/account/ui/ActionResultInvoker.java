/*
 * Adapts a PendingResultGate to a no-argument function: each invoke returns the gate's
 * hasPendingResult answer, boxed as an Object.
 */
package app.account.ui;

import app.ui4.PendingResultGate;

public final class ActionResultInvoker implements kotlin.jvm.functions.Function0 {
    public final PendingResultGate pendingResult;

    public ActionResultInvoker(PendingResultGate pendingResult) { this.pendingResult = pendingResult; }
    @Override public Object invoke() { return pendingResult.hasPendingResult(); }
}
