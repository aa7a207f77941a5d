/*
 * Two-argument lambda that redraws a PIN lock composable from a captured lock manager, two
 * Function0 values, a label and flags. Mode 0 calls ComposeScreens.PinLockDialog, and every other
 * mode calls PinLockContent with the same arguments in the same order.
 */
package app.ui4;

import app.pinlock.PinLockManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class IconLayerRenderer implements Function2 {
    public final int mode;
    public final PinLockManager lockManager;
    public final Function0 background;
    public final Function0 foreground;
    public final String label;
    public final int flags;

    /**
     * The parameters are stored under other names: icon goes to background, onDismissRequest to
     * foreground, title to label and flags2 to flags.
     */
    public IconLayerRenderer(
            PinLockManager lockManager,
            Function0 icon,
            Function0 onDismissRequest,
            String title,
            int flags2,
            int mode) {
        this.mode = mode;
        this.lockManager = lockManager;
        this.background = icon;
        this.foreground = onDismissRequest;
        this.label = title;
        this.flags = flags2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (mode) {
            case 0: {
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                // The stored flags, with bit 0 set, go to k0.b_2.r, so 8 becomes 9. The second
                // invoke argument is unboxed and ignored.
                int changed = k0.b_2.r(flags | 1);
                ComposeScreens.PinLockDialog(lockManager, background, foreground, label, composer, changed);
                break;
            }
            default: {
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                int changed = k0.b_2.r(flags | 1);
                ComposeScreens.PinLockContent(lockManager, background, foreground, label, composer, changed);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
