/*
 * Shows one of four screens or dialogs that take only a callback. kind 0 is
 * PairingScreens.UsedState, and kinds 1, 2 and the rest are the AppScreens unrecognized-device,
 * primary-device-only and linking-unavailable dialogs.
 */
package app.account.ui;

public final class StatusInvoker implements o8.Function2 {
    public final int kind;
    public final o8.Function0 callback;
    public final int changedFlags;

    public StatusInvoker(int changedFlags, int kind, o8.Function0 callback) {
        this.kind = kind; this.callback = callback; this.changedFlags = changedFlags;
    }
    /**
     * The second argument is unboxed as an Integer before the branch, so a null or non-Integer
     * argument fails for every kind. changedFlags with bit 0 set goes through k0.b_2.r.
     */
    @Override public Object invoke(Object composerObj, Object changedObj) { k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); switch (this.kind) {
        case 0: { int flags = k0.b_2.r(changedFlags | 1); PairingScreens.UsedState(callback, composer, flags); return c8.Unit.INSTANCE; }
        case 1: { int flags = k0.b_2.r(changedFlags | 1); AppScreens.UnrecognizedDeviceDialog(callback, composer, flags); return c8.Unit.INSTANCE; }
        case 2: { int flags = k0.b_2.r(changedFlags | 1); AppScreens.PrimaryDeviceOnlyDialog(callback, composer, flags); return c8.Unit.INSTANCE; }
        default: { int flags = k0.b_2.r(changedFlags | 1); AppScreens.LinkingUnavailableDialog(callback, composer, flags); return c8.Unit.INSTANCE; } }
    }
}
