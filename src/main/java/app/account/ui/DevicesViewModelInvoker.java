/*
 * Replays DeviceScreens.DevicesRoute with the captured onBack callback, DevicesViewModel and both
 * flag values whenever it is invoked with a k0.Composer and an Integer.
 */
package app.account.ui;

import com.dorvivik.feature.profile.DevicesViewModel;

public final class DevicesViewModelInvoker implements o8.Function2 {
    public final int kind;
    public final o8.Function0 onBack;
    public final DevicesViewModel viewModel;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * kind comes last in the parameter list, after the two flag values, even though it is the
     * first field set.
     */
    public DevicesViewModelInvoker(o8.Function0 onBack, DevicesViewModel viewModel, int changedFlags, int defaultFlags, int kind) {
        this.kind = kind; this.onBack = onBack; this.viewModel = viewModel; this.changedFlags = changedFlags; this.defaultFlags = defaultFlags;
    }
    /**
     * Each of the five branches, the default included, makes the same call, so the value of kind
     * does not change the outcome. The second argument is cast to Integer and unboxed, which
     * throws if it is null or of another type. changedFlags with bit 0 set goes through k0.b_2.r,
     * so 2 becomes r(3).
     */
    @Override public Object invoke(Object composerObj, Object changedObj) { switch (this.kind) {
        case 0: {
            k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); DeviceScreens.DevicesRoute(onBack, viewModel, composer, flags, defaultFlags); return c8.Unit.INSTANCE; }
        case 1: {
            k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); DeviceScreens.DevicesRoute(onBack, viewModel, composer, flags, defaultFlags); return c8.Unit.INSTANCE; }
        case 2: {
            k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); DeviceScreens.DevicesRoute(onBack, viewModel, composer, flags, defaultFlags); return c8.Unit.INSTANCE; }
        case 3: {
            k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); DeviceScreens.DevicesRoute(onBack, viewModel, composer, flags, defaultFlags); return c8.Unit.INSTANCE; }
        default: {
            k0.Composer composer = (k0.Composer) composerObj; ((Integer) changedObj).intValue(); int flags = k0.b_2.r(changedFlags | 1); DeviceScreens.DevicesRoute(onBack, viewModel, composer, flags, defaultFlags); return c8.Unit.INSTANCE; }
    } }
}
