/*
 * Captures a stream, a channel list, a start and end time, an optional offset and a flag, and
 * forwards them to HomeFlowCollector.loadEpg when invoked as a Function2. It reads the Composer
 * from the first argument, ignores the second and returns Unit.
 */
package app.livetv;

import com.dorvivik.core.model.UpstreamLiveStream;

import java.util.List;

public final /* synthetic */ class EpgLoadAction implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ UpstreamLiveStream stream;
    public final /* synthetic */ List channels;
    public final /* synthetic */ long startTime;
    public final /* synthetic */ long endTime;
    /**
     * Boxed, so it can carry null; it goes to loadEpg unchanged.
     */
    public final /* synthetic */ Long offset;
    public final /* synthetic */ boolean flag;

    public EpgLoadAction(UpstreamLiveStream stream, List channels, long startTime, long endTime, Long offset, boolean flag, int unused) {
        this.stream = stream;
        this.channels = channels;
        this.startTime = startTime;
        this.endTime = endTime;
        this.offset = offset;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
        // Uses the constant 1 for the changed flags, so the captured values do not affect them.
        int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);

        HomeFlowCollector.loadEpg(this.stream, this.channels, this.startTime, this.endTime, this.offset, this.flag, composer, i);

        return kotlin.Unit.INSTANCE;
    }
}
