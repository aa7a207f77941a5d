/*
 * Holds the arguments for one of four composables and, when invoked with a composer, calls
 * ActivationScreens.ServiceExpiryDialog, SettingsScreenKt.optionChip, ActionButton.render or
 * ComposeScreens.ParentalControlGate. Each constructor fixes kind together with what goes into the
 * shared untyped fields, and invoke casts those fields back by kind, so the same field means
 * different things per kind. Every branch returns z_2.a.
 */
package app.ui2;

import c8.z_2;

import app.log.ActivationScreens;
import app.pinlock.PinLockManager;
import app.settings.SettingsScreenKt;
import app.ui4.ActionButton;
import app.ui4.AppColorsRed;
import app.ui4.ComposeScreens;
import app.ui4.PendingResultGate;

import java.util.List;

import o8.a_2;
import o8.e_2;

// Renders the composable selected by kind with the stored arguments.
public final class ActionFactory implements e_2 {
    /**
     * Typed by kind: the List for kind 0, the Integer index for kind 1, the w0.m_2 modifier for
     * kind 2 and the onSuccess a_2 for kind 3.
     */
    public final Object hiltMethod;
    public final int kind;
    public final a_2 onClick;
    /**
     * For kind 0 this is passed as a plain argument and changed is the value ORed with 1 for
     * k0.b_2.r; kinds 1 to 3 swap the two roles.
     */
    public final int paramCount;
    public final String promptMessage;
    /**
     * A String for kinds 0 and 2, the PendingResultGate for kind 1 and the PinLockManager for kind
     * 3.
     */
    public final Object processingState;
    public final int changed;

    public ActionFactory(int paramCount, String promptMessage, List hiltMethod, a_2 onClick, String processingState, int changed) {
        this.kind = 0;
        AppColorsRed accent = AppColorsRed.MENTA;
        this.paramCount = paramCount;
        this.promptMessage = promptMessage;
        this.hiltMethod = hiltMethod;
        this.onClick = onClick;
        this.processingState = processingState;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The casts below match only because each constructor sets kind and the field types
        // together; a mismatch would throw ClassCastException.
        switch (this.kind) {
            case 0: {
                AppColorsRed accent = AppColorsRed.MENTA;
                List list = (List) this.hiltMethod;
                String hiltMethod = (String) this.processingState;
                k0.m_2 composer = (k0.m_2) composerArg;
                int r = k0.b_2.r(this.changed | 1);
                ActivationScreens.ServiceExpiryDialog(this.paramCount, promptMessage, list, onClick, hiltMethod, composer, r);
                return z_2.a;
            }
            case 1: {
                PendingResultGate gate = (PendingResultGate) this.processingState;
                Integer paramIndex = (Integer) this.hiltMethod;
                k0.m_2 composer = (k0.m_2) composerArg;
                int r = k0.b_2.r(this.paramCount | 1);
                SettingsScreenKt.optionChip(this.promptMessage, gate, this.onClick, paramIndex, composer, r, this.changed);
                return z_2.a;
            }
            case 2: {
                String hiltMethod2 = (String) this.processingState;
                w0.m_2 modifier = (w0.m_2) this.hiltMethod;
                k0.m_2 composer = (k0.m_2) composerArg;
                int r = k0.b_2.r(this.paramCount | 1);
                ActionButton.render(this.promptMessage, hiltMethod2, modifier, this.onClick, composer, r, this.changed);
                return z_2.a;
            }
            // Only kind 3 reaches here, since the constructors set kind to nothing but 0 to 3.
            default: {
                PinLockManager pinLockManager = (PinLockManager) this.processingState;
                a_2 onSuccess = (a_2) this.hiltMethod;
                k0.m_2 composer = (k0.m_2) composerArg;
                int r = k0.b_2.r(this.paramCount | 1);
                ComposeScreens.ParentalControlGate(pinLockManager, onClick, onSuccess, promptMessage, composer, r, changed);
                return z_2.a;
            }
        }
    }

    /**
     * The second String goes into processingState, not promptMessage, and returns as the second
     * argument of ActionButton.render.
     */
    public ActionFactory(String str, String promptTitle, w0.m_2 modifier, a_2 onClick, int paramCount, int changed) {
        this.kind = 2;
        this.promptMessage = str;
        this.processingState = promptTitle;
        this.hiltMethod = modifier;
        this.onClick = onClick;
        this.paramCount = paramCount;
        this.changed = changed;
    }

    public ActionFactory(String str, PendingResultGate gate, a_2 onClick, Integer index, int paramCount, int changed) {
        this.kind = 1;
        this.promptMessage = str;
        this.processingState = gate;
        this.onClick = onClick;
        this.hiltMethod = index;
        this.paramCount = paramCount;
        this.changed = changed;
    }

    public ActionFactory(PinLockManager pinLockManager, a_2 onClick, a_2 onSuccess, String promptMessage, int paramCount, int changed) {
        this.kind = 3;
        this.processingState = pinLockManager;
        this.onClick = onClick;
        this.hiltMethod = onSuccess;
        this.promptMessage = promptMessage;
        this.paramCount = paramCount;
        this.changed = changed;
    }
}
