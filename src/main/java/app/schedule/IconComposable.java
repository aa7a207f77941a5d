/*
 * Function2 with two modes chosen by the constructor. Kind 0 renders HomeComposables.labeledRow
 * from two strings and a size, and kind 1 renders ComposeScreens.WeatherIcon from an icon, a size
 * and a modifier. The icon and modifier fields are untyped, so each mode stores different types in
 * them, and invoke casts them back according to kind.
 */
package app.schedule;

import com.dorvivik.core.network.weather.IconoDelTiempo;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import app.ui4.ComposeScreens;

public final class IconComposable implements Function2 {
    public final int kind;
    public final Object icon;
    public final float size;
    public final Object modifier;
    /**
     * Saved changed flags; in both modes invoke ORs in 1 before calling updateChangedFlags.
     */
    public final int flags;

    public IconComposable(IconoDelTiempo iconoDelTiempo, float f, Modifier modifier, int i) {
        this.kind = 1;
        this.icon = iconoDelTiempo;
        this.size = f;
        this.modifier = modifier;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                String str = (String) this.icon;
                String str2 = (String) this.modifier;
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                int updated = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // labeledRow takes the size and flags before the two strings, unlike the order of
                // the fields.
                HomeComposables.labeledRow(this.size, updated, str, str2, composer);
                return unit;
            default:
                IconoDelTiempo iconoDelTiempo = (IconoDelTiempo) this.icon;
                Modifier iconModifier = (Modifier) this.modifier;
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updated2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ComposeScreens.WeatherIcon(iconoDelTiempo, this.size, iconModifier, composer2, updated2);
                return unit;
        }
    }

    public IconComposable(String str, String str2, float f, int i) {
        this.kind = 0;
        // In this mode icon holds the first string and modifier the second, matching the string
        // order that labeledRow expects.
        this.icon = str;
        this.modifier = str2;
        this.size = f;
        this.flags = i;
    }
}
