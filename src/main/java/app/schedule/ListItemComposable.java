/*
 * Function2 with two modes chosen by the constructor: kind 0 draws HomeComposables.actionsPanel
 * from a title item, and kind 1 draws ComponentsKt.InfoCard from two strings. data and label are
 * untyped. They hold the item and the modifier in mode 0 and the two strings in mode 1, and invoke
 * casts them back by kind.
 */
package app.schedule;

import app.home.state.HomeTitleItem;

import app.player.ComponentsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

public final class ListItemComposable implements Function2 {
    public final int kind;
    public final Object data;
    public final boolean visible;
    /**
     * Mode 0 passes this to actionsPanel as an ordinary argument and uses a constant 1 as the
     * changed flags. Mode 1 treats it as saved changed flags and ORs in 1, so a saved 6 becomes 7.
     */
    public final int flags;
    public final boolean compact;
    public final Object label;

    /**
     * The last int is not stored.
     */
    public ListItemComposable(HomeTitleItem homeTitleItem, boolean z, int i, boolean z1, Modifier modifier, int i1) {
        this.kind = 0;
        this.data = homeTitleItem;
        this.visible = z;
        this.flags = i;
        this.compact = z1;
        this.label = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                HomeTitleItem homeTitleItem = (HomeTitleItem) this.data;
                Modifier modifier = (Modifier) this.label;
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int updated = RecomposeScopeImplKt.updateChangedFlags(1);
                HomeComposables.actionsPanel(homeTitleItem, this.visible, this.flags, this.compact, modifier, composer, updated);
                return unit;
            default:
                String str = (String) this.data;
                String str2 = (String) this.label;
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updated2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ComponentsKt.InfoCard(str, str2, this.visible, this.compact, composer2, updated2);
                return unit;
        }
    }

    public ListItemComposable(String str, String str2, boolean z, boolean z1, int i) {
        this.kind = 1;
        this.data = str;
        this.label = str2;
        this.visible = z;
        this.compact = z1;
        this.flags = i;
    }
}
