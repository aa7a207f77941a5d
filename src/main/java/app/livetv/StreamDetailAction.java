package app.livetv;

import app.ui3.UiUtils;
import com.dorvivik.core.model.UpstreamLiveStream;

import java.util.List;

/**
 * Holds a fixed snapshot of list arguments for UiUtils.drawStreamList. nowMs does not advance
 * between invokes.
 */
public final /* synthetic */ class StreamDetailAction implements o8.e_2 {
    public final /* synthetic */ boolean compact;
    public final /* synthetic */ boolean showHeader;
    public final /* synthetic */ UpstreamLiveStream stream;
    public final /* synthetic */ List channels;
    public final /* synthetic */ long nowMs;
    public final /* synthetic */ d9.i_2 dataFlow;
    public final /* synthetic */ w0.m_2 modifier;

    public /* synthetic */ StreamDetailAction(boolean compact, boolean showHeader, UpstreamLiveStream stream, List channels, long nowMs, d9.i_2 dataFlow, w0.m_2 modifier, int unused) {
        this.compact = compact;
        this.showHeader = showHeader;
        this.stream = stream;
        this.channels = channels;
        this.nowMs = nowMs;
        this.dataFlow = dataFlow;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        k0.m_2 composer = (k0.m_2)arg0;

        int i = k0.b_2.r(1);
        // All seven captured fields are passed through unchanged, in declaration order.
        UiUtils.drawStreamList(this.compact, this.showHeader, this.stream, this.channels, this.nowMs, this.dataFlow, this.modifier, composer, i);
        return c8.z_2.a;
    }
}
