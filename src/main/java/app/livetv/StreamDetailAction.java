/*
 * Forwards a stream, its channel list, the current time, a data flow and a modifier, with compact
 * and showHeader switches, to UiUtils.drawStreamList when invoked as a Function2. It reads the
 * Composer from the first argument and returns Unit.
 */
package app.livetv;

import app.ui3.UiUtils;
import com.dorvivik.core.model.UpstreamLiveStream;

import java.util.List;

public final /* synthetic */ class StreamDetailAction implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ boolean compact;
    public final /* synthetic */ boolean showHeader;
    public final /* synthetic */ UpstreamLiveStream stream;
    public final /* synthetic */ List channels;
    public final /* synthetic */ long nowMs;
    /**
     * Passed on as is and not collected here, so any collection happens inside drawStreamList.
     */
    public final /* synthetic */ kotlinx.coroutines.flow.Flow dataFlow;
    public final /* synthetic */ androidx.compose.ui.Modifier modifier;

    public /* synthetic */ StreamDetailAction(boolean compact, boolean showHeader, UpstreamLiveStream stream, List channels, long nowMs, kotlinx.coroutines.flow.Flow dataFlow, androidx.compose.ui.Modifier modifier, int unused) {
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
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)arg0;

        // The changed flags come from the constant 1. The argument order must match
        // drawStreamList: the two booleans first, then the data, the modifier, the composer and
        // the flags.
        int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
        UiUtils.drawStreamList(this.compact, this.showHeader, this.stream, this.channels, this.nowMs, this.dataFlow, this.modifier, composer, i);
        return kotlin.Unit.INSTANCE;
    }
}
