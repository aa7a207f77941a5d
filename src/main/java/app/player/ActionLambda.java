/*
 * Adapts a stored composable callback to the Function2 form (composer, changed flags) that Compose
 * invokes, with kind choosing the behaviour. Kind 0 runs the callback directly unless the composer
 * says the group can be skipped. Kinds 1 to 3, and every other value, pass the callback as content
 * to a wrapper: AppTheme in ComponentsKt, BorderedCard, wrapInSurface, or ThemeKt.AppTheme. kind
 * and callback are set once in a constructor and read on each invoke.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import screens.CardsKt;
import ui.ThemeKt;
import app.ui4.UiComponents;

public final class ActionLambda implements Function2 {
    public final int kind;
    public final ComposableLambda callback;

    public ActionLambda(ComposableLambda composableLambda) {
        this.kind = 0;
        this.callback = composableLambda;
    }

    /**
     * The middle int is not stored; only i2 becomes kind, so any value other than 0 to 3 falls to
     * the default branch.
     */
    public ActionLambda(ComposableLambda composableLambda, int i, int i2) {
        this.kind = i2;
        this.callback = composableLambda;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        Composer composer = (Composer) p1;
        Integer changed = (Integer) p2;
        switch (kind) {
            case 0:
                int changed2 = changed & 3;
                boolean needsRedraw = changed2 != 2;
                int changed3 = changed & 1;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                // When shouldExecute returns false, the group has to be skipped with
                // skipToGroupEnd so the composer's group structure stays consistent with the
                // previous composition.
                if (composerImpl.shouldExecute(needsRedraw, changed3)) {
                    callback.invoke(composerImpl, 0);
                    return Unit.INSTANCE;
                }
                composerImpl.skipToGroupEnd();
                return Unit.INSTANCE;
            case 1:
                int rawKey = RecomposeScopeImplKt.updateChangedFlags(7);
                ComponentsKt.AppTheme(callback, composer, rawKey);
                return Unit.INSTANCE;
            case 2:
                int rawKey2 = RecomposeScopeImplKt.updateChangedFlags(7);
                CardsKt.BorderedCard(callback, composer, rawKey2);
                return Unit.INSTANCE;
            case 3:
                int rawKey3 = RecomposeScopeImplKt.updateChangedFlags(7);
                UiComponents.wrapInSurface(callback, composer, rawKey3);
                return Unit.INSTANCE;
            default:
                int rawKey4 = RecomposeScopeImplKt.updateChangedFlags(7);
                ThemeKt.AppTheme(callback, composer, rawKey4);
                return Unit.INSTANCE;
        }
    }
}
