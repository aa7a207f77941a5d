/*
 * Each constructor fixes kind and stores its arguments in shared fields. invoke casts value back
 * to the type that kind expects and calls the matching composable with the Composer from the first
 * argument. The same field can carry different roles per kind, so a change to one constructor's
 * mapping must match its branch.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import app.account.ui.UpdateComposables;
import app.changelog.AppVersion;
import app.ui4.PendingResultGate;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Draws either the catalog order chip ({@code kind} 0) or a release card ({@code kind} 1).
 */
public final class ScreenLambda implements Function2 {

    /**
     * Set only by the constructors to 0 or 1. It decides both the cast applied to value and the
     * composable called.
     */
    public final int kind;
    public final Object value;
    public final boolean flagA;
    public final PendingResultGate gate;
    public final boolean flagB;
    public final boolean flagC;

    public final Function0 first;

    public final Function0 second;

    /**
     * Chip constructor: defaultFlag, visibleFlag and forceFlag land in flagA, flagB and flagC, and
     * onReset and onSelect land in first and second.
     */
    public ScreenLambda(CatalogFilter catalogfilter, boolean defaultFlag, PendingResultGate pendingGate, boolean visibleFlag, boolean forceFlag, Function0 onReset, Function0 onSelect, int i) {
        this.kind = 0;
        this.value = catalogfilter;
        this.flagA = defaultFlag;
        this.gate = pendingGate;
        this.flagB = visibleFlag;
        this.flagC = forceFlag;
        this.first = onReset;
        this.second = onSelect;
    }

    /**
     * Card constructor: the arguments map one to one onto the fields of the same name.
     */
    public ScreenLambda(AppVersion appversion, boolean flagA, boolean flagB, boolean flagC, PendingResultGate gate, Function0 first, Function0 second, int i) {
        this.kind = 1;
        this.value = appversion;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.gate = gate;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                CatalogFilter catalogfilter = (CatalogFilter) this.value;
                // The second argument must be a non-null Integer in both branches, or the cast and
                // getClass call throw.
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Each branch passes its own fixed constant to k0.b_2.r: 196609 for the chip and
                // 1572865 for the card.
                int i = k0.b_2.r(196609);
                VerTodosComponents.OrdenChip(catalogfilter, this.flagA, this.gate, this.flagB, this.flagC, this.first, this.second, composer, i);
                break;
            }
            default: {
                AppVersion appversion = (AppVersion) this.value;
                Composer composer1 = (Composer) obj;
                ((Integer) obj2).getClass();
                int i2 = k0.b_2.r(1572865);
                UpdateComposables.ReleaseItemCard(appversion, this.flagA, this.flagB, this.flagC, this.gate, this.first, this.second, composer1, i2);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
