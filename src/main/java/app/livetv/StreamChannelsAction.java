/*
 * Renders PreferenceKeys.StreamCard from a captured stream, channel list, time and highlight flag
 * when invoked as a Function2. It takes the Composer from the first argument, ignores the second
 * and returns Unit.
 */
package app.livetv;

import com.dorvivik.core.model.UpstreamLiveStream;

import java.util.List;

public final class StreamChannelsAction implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ UpstreamLiveStream stream;
    public final /* synthetic */ List channels;
    public final /* synthetic */ long timeMs;
    public final /* synthetic */ boolean highlighted;

    public StreamChannelsAction(UpstreamLiveStream stream, List channels, long timeMs, boolean highlighted, int unused) {
        this.stream = stream;
        this.channels = channels;
        this.timeMs = timeMs;
        this.highlighted = highlighted;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)arg0;

        // The changed flags come from the constant 1, so they do not depend on the captured
        // values.
        int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
        PreferenceKeys.StreamCard(this.stream, this.channels, this.timeMs, this.highlighted, composer, i);
        return kotlin.Unit.INSTANCE;
    }
}
