/*
 * When invoked, draws EpisodeUi.drawSeasonHeader with the stored title, subtitle, timestamp and
 * ratio, taking the Composer from the first argument.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StringLongAction implements Function2 {
    public final String title;
    public final String subtitle;
    public final long timestamp;
    public final float ratio;

    public StringLongAction(String str, String str2, long j, float f, int i) {
        this.title = str;
        this.subtitle = str2;
        this.timestamp = j;
        this.ratio = f;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The last argument is always k0.b_2.r(3457), and the second invoke argument is not read.
        EpisodeUi.drawSeasonHeader(this.title, this.subtitle, this.timestamp, this.ratio, (Composer) obj, k0.b_2.r(3457));
        return Unit.INSTANCE;
    }
}
