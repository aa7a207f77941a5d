/*
 * Shows one of two confirm-style dialogs with the same title, message, confirm callback and
 * dismiss callback; kind picks which dialog function receives them.
 */
package app.account.ui;

import app.update.ListComposable;

public final class DialogInvoker implements o8.Function2 {
    public final int kind;
    public final String title;
    public final String message;
    public final o8.Function0 onConfirm;
    public final o8.Function0 onDismiss;

    public DialogInvoker(String title, String message, o8.Function0 onConfirm, o8.Function0 onDismiss, int defaultFlags, int kind) {
        this.kind = kind; this.title = title; this.message = message; this.onConfirm = onConfirm; this.onDismiss = onDismiss;
    }
    @Override public Object invoke(Object composerObj, Object changedObj) { switch (this.kind) {
        // kind 0 routes to DeviceScreens.RevokeDialog with flags k0.b_2.r(1).
        case 0: { k0.Composer composer = (k0.Composer) composerObj; changedObj.getClass(); int flags = k0.b_2.r(1); DeviceScreens.RevokeDialog(title, message, onConfirm, onDismiss, composer, flags); return c8.Unit.INSTANCE; }
        // Any other kind routes to ListComposable.ConfirmDialog with k0.b_2.r(24577), since 24576
        // | 1 is 24577.
        default: { k0.Composer composer = (k0.Composer) composerObj; changedObj.getClass(); int flags = k0.b_2.r(24576 | 1); ListComposable.ConfirmDialog(title, message, onConfirm, onDismiss, composer, flags); return c8.Unit.INSTANCE; } }
    }
}
