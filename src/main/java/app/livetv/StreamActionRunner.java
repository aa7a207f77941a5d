package app.livetv;

import com.dorvivik.core.model.UpstreamLiveStream;

import app.player.PlayerNotices;
import app.sync.SyncUtils;

import java.util.List;

/**
 * Two shapes chosen by constructor. The shared fields hold different types for each kind, and
 * invoke casts them to match.
 */
public final /* synthetic */ class StreamActionRunner implements o8.e_2 {
    public final /* synthetic */ boolean flag;
    public final /* synthetic */ Object primary;
    public final /* synthetic */ Object secondary;
    public final /* synthetic */ long positionMs;
    public final /* synthetic */ Object tertiary;
    public final /* synthetic */ int kind;

    /**
     * Kind 0: primary is the stream, secondary is channels, tertiary is the modifier.
     */
    public StreamActionRunner(boolean flag, UpstreamLiveStream stream, List channels, long positionMs, w0.m_2 modifier, int unused) {
        this.kind = 0;
        this.flag = flag;
        this.primary = stream;
        this.secondary = channels;
        this.positionMs = positionMs;
        this.tertiary = modifier;
    }

    /**
     * Kind 1: primary is text, secondary is onWatch, tertiary is onCancel. The trailing int is not
     * stored.
     */
    public StreamActionRunner(String text, boolean flag, long positionMs, o8.a_2 onWatch, o8.a_2 onCancel, int unused) {
        this.kind = 1;
        this.primary = text;
        this.flag = flag;
        this.positionMs = positionMs;
        this.secondary = onWatch;
        this.tertiary = onCancel;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.kind) {
            case 0: {
                UpstreamLiveStream stream = (UpstreamLiveStream)this.primary;
                List channels = (List)this.secondary;
                w0.m_2 modifier = (w0.m_2)this.tertiary;
                k0.m_2 composer = (k0.m_2)arg0;
                int i = k0.b_2.r(1);
                // All arguments are fixed at construction, so repeated invokes reuse the same
                // positionMs.
                SyncUtils.startWatching(this.flag, stream, channels, this.positionMs, modifier, composer, i);
                break;
            }
            default: {
                String text = (String)this.primary;
                o8.a_2 onWatch = (o8.a_2)this.secondary;
                o8.a_2 onCancel = (o8.a_2)this.tertiary;
                k0.m_2 composer = (k0.m_2)arg0;
                int i = k0.b_2.r(1);
                // onWatch comes before onCancel, matching the order they were stored in.
                PlayerNotices.alreadyWatchedNotice(text, this.flag, this.positionMs, onWatch, onCancel, composer, i);
            }
        }

        return c8.z_2.a;
    }
}
