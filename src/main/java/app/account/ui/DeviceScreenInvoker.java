/*
 * Stores the arguments of one ClockComponentsKt.rowButton call, including the AccountCleanupWorker
 * held as icon and the weight, and repeats the call with them on each invoke.
 */
package app.account.ui;

import app.ui4.PendingResultGate;

public final class DeviceScreenInvoker implements o8.Function2 {
    public final String title;
    public final AccountCleanupWorker icon;
    public final o8.Function0 onClick;
    public final w0.m_2 modifier;
    public final PendingResultGate pendingResult;
    public final boolean enabled;
    public final float weight;
    public final int changedFlags;
    public final int defaultFlags;

    public DeviceScreenInvoker(String title, AccountCleanupWorker icon, o8.Function0 onClick, w0.m_2 modifier, PendingResultGate pendingResult, boolean enabled, float weight, int changedFlags, int defaultFlags) {
        this.title = title; this.icon = icon; this.onClick = onClick; this.modifier = modifier; this.pendingResult = pendingResult; this.enabled = enabled; this.weight = weight; this.changedFlags = changedFlags; this.defaultFlags = defaultFlags;
    }
    /**
     * changedFlags with bit 0 forced on passes through k0.b_2.r, so 6 becomes r(7). defaultFlags
     * goes through untouched, and a null second argument throws from getClass.
     */
    @Override public Object invoke(Object composerObj, Object changedObj) { k0.Composer composer = (k0.Composer) composerObj; changedObj.getClass(); int flags = k0.b_2.r(changedFlags | 1); ClockComponentsKt.rowButton(title, icon, onClick, modifier, pendingResult, enabled, weight, composer, flags, defaultFlags); return c8.Unit.INSTANCE; }
}
