/*
 * Function2 with two modes fixed by the constructor. Kind 0 redraws HomeComposables.rowHeader from
 * three strings and a flag, and kind 1 redraws VpnScreens.VpnStatusOverlay from a status, a
 * content function, a flag and a lambda. source, tint and style are untyped and hold different
 * types in each mode, and invoke casts them back.
 */
package app.schedule;

import androidx.compose.runtime.internal.ComposableLambda;
import kotlin.Unit;
import functions.ContentFunction;
import kotlin.jvm.functions.Function2;
import account.status.VpnScreens;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import vpn.VpnStatus;

public final class TextRowComposable implements Function2 {
    public final int kind;
    public final Object source;
    public final boolean enabled;
    public final Object tint;
    public final Object style;
    /**
     * Saved changed flags; both modes OR in 1 before updateChangedFlags, so a saved 8 becomes 9.
     */
    public final int changed;
    /**
     * Forwarded unchanged as the last argument of either target.
     */
    public final int extraFlags;

    /**
     * Takes the changed flags first and the extra flags last. The three strings go to source, tint
     * and style in that order and reach rowHeader as its first, third and fourth arguments.
     */
    public TextRowComposable(int i, String str, String str2, String str3, boolean z, int i1) {
        this.kind = 0;
        this.source = str;
        this.enabled = z;
        this.tint = str2;
        this.style = str3;
        this.changed = i;
        this.extraFlags = i1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                String str = (String) this.source;
                String str2 = (String) this.tint;
                String str3 = (String) this.style;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int updated = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                HomeComposables.rowHeader(str, this.enabled, str2, str3, composer, updated, this.extraFlags);
                return unit;
            default:
                VpnStatus vpnStatus = (VpnStatus) this.source;
                ContentFunction contentFunction = (ContentFunction) this.tint;
                ComposableLambda composableLambda = (ComposableLambda) this.style;
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updated2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                VpnScreens.VpnStatusOverlay(vpnStatus, contentFunction, this.enabled, composableLambda, composer2, updated2, this.extraFlags);
                return unit;
        }
    }

    /**
     * In this mode tint holds the content function and style holds the lambda.
     */
    public TextRowComposable(VpnStatus vpnStatus, ContentFunction contentFunction, boolean z, ComposableLambda composableLambda, int i, int i1) {
        this.kind = 1;
        this.source = vpnStatus;
        this.tint = contentFunction;
        this.enabled = z;
        this.style = composableLambda;
        this.changed = i;
        this.extraFlags = i1;
    }
}
