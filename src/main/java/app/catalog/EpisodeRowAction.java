/*
 * Captures everything one episode card needs and draws it through EpisodeUi.drawEpisodeCard each
 * time it is invoked with a Composer. There is a single path. The fields are handed over unchanged
 * in constructor order, except isLast, which is passed ahead of the composer.
 */
package app.catalog;

import androidx.compose.runtime.Composer;

import com.dorvivik.core.model.UpstreamEpisode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class EpisodeRowAction implements Function2 {
    public final boolean isLast;
    public final UpstreamEpisode episode;
    public final int index;
    public final boolean watched;
    /**
     * progress and season are boxed and may be null. Both are passed on as they are.
     */
    public final Float progress;
    public final Integer season;
    public final String title;
    public final Function0 onClick;
    public final int flags;

    public EpisodeRowAction(UpstreamEpisode episode, int index, boolean watched, Float progress, Integer season, String title, Function0 onClick, boolean isLast, int flags) {
        this.episode = episode;
        this.index = index;
        this.watched = watched;
        this.progress = progress;
        this.season = season;
        this.title = title;
        this.onClick = onClick;
        this.isLast = isLast;
        this.flags = flags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObj, Object changedFlags) {
        Composer composer = (Composer) composerObj;
        ((Integer) changedFlags).getClass();
        // The low bit of flags is set before the value goes through k0.b_2.r. For example, flags 0
        // becomes 1 and flags 4 becomes 5.
        EpisodeUi.drawEpisodeCard(this.episode, this.index, this.watched, this.progress, this.season, this.title, this.onClick, this.isLast, composer, k0.b_2.r(this.flags | 1));
        return Unit.INSTANCE;
    }
}
