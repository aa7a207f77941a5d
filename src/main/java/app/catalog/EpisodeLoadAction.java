/*
 * Forwards an episode to onSelected, together with the index read from the player state at the
 * moment invoke runs.
 */
package app.catalog;

import com.dorvivik.core.model.UpstreamEpisode;

public final class EpisodeLoadAction implements o8.a_2 {
    public final UpstreamEpisode episode;
    public final o8.f_2 onSelected;
    public final k0.c1_2 player;

    public EpisodeLoadAction(o8.f_2 onSelected, UpstreamEpisode episode, k0.c1_2 player) {
        this.onSelected = onSelected;
        this.episode = episode;
        this.player = player;
    }

    @Override
    public final Object invoke() {
        i2.m_2 style = EpisodeUi.textStyle;
        // The index is read on every call rather than stored, so the callback sees the latest
        // value. player must be a k0.j1_2, or the cast throws.
        Integer index = ((k0.j1_2) player).g();
        // Unlike EpisodeAction, the flag here is always false.
        onSelected.invoke(episode, index, Boolean.FALSE);
        return c8.z_2.a;
    }
}
