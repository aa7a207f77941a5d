/*
 * Binds an episode, its position and an auto-continue flag, so that a later no-argument invoke can
 * forward all three to the onSelected callback.
 */
package app.catalog;

import com.dorvivik.core.model.UpstreamEpisode;

public final class EpisodeAction implements o8.a_2 {
    public final UpstreamEpisode episode;
    public final o8.f_2 onSelected;
    public final boolean autoContinue;
    public final int index;

    public EpisodeAction(o8.f_2 onSelected, UpstreamEpisode episode, int index, boolean autoContinue) {
        this.onSelected = onSelected;
        this.episode = episode;
        this.index = index;
        this.autoContinue = autoContinue;
    }

    /**
     * Sends the episode, its boxed index and the boxed autoContinue flag to onSelected.
     */
    @Override
    public final Object invoke() {
        // The index is fixed at construction. EpisodeLoadAction, by contrast, reads its index when
        // invoked.
        Integer num = this.index;
        onSelected.invoke(episode, num, this.autoContinue);
        return c8.z_2.a;
    }
}
