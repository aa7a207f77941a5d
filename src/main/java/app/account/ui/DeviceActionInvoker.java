/*
 * Holds the arguments of one DeviceScreens.DeviceCard call for a single Device and repeats that
 * call, with the same values, whenever it is invoked with a k0.Composer.
 */
package app.account.ui;

import app.ui4.PendingResultGate;
import com.dorvivik.core.network.panel.devices.Device;

public final class DeviceActionInvoker implements o8.Function2 {
    public final Device device;
    public final String name;
    public final String subtitle;
    public final TextStatus status;
    public final boolean isActive;
    public final boolean withDot;
    public final PendingResultGate pendingResult;
    public final o8.Function0 onRevoke;

    public DeviceActionInvoker(Device device, String name, String subtitle, TextStatus status, boolean isActive, boolean withDot, PendingResultGate pendingResult, o8.Function0 onRevoke, int defaultFlags) {
        this.device = device; this.name = name; this.subtitle = subtitle; this.status = status; this.isActive = isActive; this.withDot = withDot; this.pendingResult = pendingResult; this.onRevoke = onRevoke;
    }
    /**
     * The flags come from k0.b_2.r(1), since 1 | 1 is 1, so they never depend on a captured value;
     * a null second argument throws from getClass.
     */
    @Override public Object invoke(Object composerObj, Object changedObj) { k0.Composer composer = (k0.Composer) composerObj; changedObj.getClass(); int flags = k0.b_2.r(1 | 1); DeviceScreens.DeviceCard(device, name, subtitle, status, isActive, withDot, pendingResult, onRevoke, composer, flags); return c8.Unit.INSTANCE; }
}
