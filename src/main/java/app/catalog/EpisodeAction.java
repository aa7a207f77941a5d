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
     * Sends the episode, its boxed index and a mode to onSelected. The mode is "continuar" when
     * autoContinue is set, else an empty string.
     */
    @Override
    public final Object invoke() {
        Integer num = this.index;
        String mode = this.autoContinue ? "continuar" : "";
        onSelected.invoke(episode, num, mode);
        return c8.z_2.a;
    }
}
