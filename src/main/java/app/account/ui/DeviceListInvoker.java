/*
 * Replays one DeviceScreens.DeviceList call with the captured devices, showPrimary, limit,
 * pendingResult and onRemove whenever it is invoked with a k0.Composer.
 */
package app.account.ui;

import app.ui4.PendingResultGate;

import java.util.List;

public final class DeviceListInvoker implements o8.Function2 {
    public final List devices;
    public final boolean showPrimary;
    public final Integer limit;
    public final PendingResultGate pendingResult;
    public final o8.Function1 onRemove;

    public DeviceListInvoker(List devices, boolean showPrimary, Integer limit, PendingResultGate pendingResult, o8.Function1 onRemove, int defaultFlags) {
        this.devices = devices; this.showPrimary = showPrimary; this.limit = limit; this.pendingResult = pendingResult; this.onRemove = onRemove;
    }
    /**
     * The flags are fixed: 3072 | 1 is 3073, and that is the value k0.b_2.r receives.
     */
    @Override public Object invoke(Object composerObj, Object changedObj) { k0.Composer composer = (k0.Composer) composerObj; changedObj.getClass(); int flags = k0.b_2.r(3072 | 1); DeviceScreens.DeviceList(devices, showPrimary, limit, pendingResult, onRemove, composer, flags); return c8.Unit.INSTANCE; }
}
