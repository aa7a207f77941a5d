/*
 * When invoked, draws the stored text and flag with the Composer taken from the first argument.
 * Kind 0 uses EpisodeUi.drawHighlightText, and every other kind uses
 * DeviceScreens.drawDeviceLabel.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import app.account.ui.DeviceScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FlagStringAction implements Function2 {

    public final int kind;

    public final String text;

    public final boolean flag;

    public FlagStringAction(int i, int i2, String str, boolean z) {
        this.kind = i2;
        this.text = str;
        this.flag = z;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        // The second argument must be a non-null Integer, or the cast and getClass call that
        // follow throw.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        switch (kind) {
            case 0:
                EpisodeUi.drawHighlightText(this.text, this.flag, composer, k0.b_2.r(49));
                break;
            default:
                DeviceScreens.drawDeviceLabel(this.text, this.flag, composer, k0.b_2.r(1));
                break;
        }
        return Unit.INSTANCE;
    }
}
