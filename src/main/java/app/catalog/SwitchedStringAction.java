/*
 * Stores two strings and a kind. Each invoke sends both strings, unchanged and in order, to the
 * composable for that kind together with the Composer from the first argument.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import app.account.ui.PairingScreens;
import app.player.ComponentsKt;
import app.search.ResultCardsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Draws a title/subtitle pair with the composable selected by {@code kind}.
 */
public final class SwitchedStringAction implements Function2 {
    public final int kind;
    public final String value;
    public final String subtitle;

    public SwitchedStringAction(String title, String subtitle, int i, int kind) {
        this.kind = kind;
        this.value = title;
        this.subtitle = subtitle;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        // The second argument must be a non-null Integer, or the cast and getClass call throw.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Kinds 0 and 2 pass k0.b_2.r(7) and kind 3 passes k0.b_2.r(49). Kind 1 and every other
        // kind pass k0.b_2.r(1). Any kind above 3 draws PosterImage.
        switch (kind) {
            case 0:
                EpisodeUi.drawTitleWithSubtitle(this.value, this.subtitle, composer, k0.b_2.r(7));
                break;
            case 1:
                CatalogScreensKt.drawSectionTitle(this.value, this.subtitle, composer, k0.b_2.r(1));
                break;
            case 2:
                ComponentsKt.TitleSubtitle(this.value, this.subtitle, composer, k0.b_2.r(7));
                break;
            case 3:
                PairingScreens.HeaderWithCaption(this.value, this.subtitle, composer, k0.b_2.r(49));
                break;
            default:
                ResultCardsKt.PosterImage(this.value, this.subtitle, composer, k0.b_2.r(1));
                break;
        }
        return Unit.INSTANCE;
    }
}
