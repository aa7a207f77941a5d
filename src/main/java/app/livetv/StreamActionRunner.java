/*
 * Function2 adapter with two shapes. Kind 0 calls SyncUtils.startWatching with a stream, a channel
 * list, a position and a modifier. Kind 1 shows PlayerNotices.alreadyWatchedNotice with a text, a
 * position and watch and cancel callbacks. The Object slots hold different types per kind, so the
 * constructor that set the kind also fixes what each cast in invoke expects.
 */
package app.livetv;

import com.dorvivik.core.model.UpstreamLiveStream;

import app.player.PlayerNotices;
import app.sync.SyncUtils;

import java.util.List;

public final /* synthetic */ class StreamActionRunner implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ boolean flag;
    public final /* synthetic */ Object primary;
    public final /* synthetic */ Object secondary;
    public final /* synthetic */ long positionMs;
    public final /* synthetic */ Object tertiary;
    public final /* synthetic */ int kind;

    /**
     * Sets kind 0, with the stream in primary, the channels in secondary and the modifier in
     * tertiary.
     */
    public StreamActionRunner(boolean flag, UpstreamLiveStream stream, List channels, long positionMs, androidx.compose.ui.Modifier modifier, int unused) {
        this.kind = 0;
        this.flag = flag;
        this.primary = stream;
        this.secondary = channels;
        this.positionMs = positionMs;
        this.tertiary = modifier;
    }

    /**
     * Sets kind 1, with the text in primary, onWatch in secondary and onCancel in tertiary.
     * Swapping the two callbacks would swap the notice's actions.
     */
    public StreamActionRunner(String text, boolean flag, long positionMs, kotlin.jvm.functions.Function0 onWatch, kotlin.jvm.functions.Function0 onCancel, int unused) {
        this.kind = 1;
        this.primary = text;
        this.flag = flag;
        this.positionMs = positionMs;
        this.secondary = onWatch;
        this.tertiary = onCancel;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // Every kind other than 0 falls to the notice branch. Both branches use the constant 1 for
        // the changed flags.
        switch (this.kind) {
            case 0: {
                UpstreamLiveStream stream = (UpstreamLiveStream)this.primary;
                List channels = (List)this.secondary;
                androidx.compose.ui.Modifier modifier = (androidx.compose.ui.Modifier)this.tertiary;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)arg0;
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                SyncUtils.startWatching(this.flag, stream, channels, this.positionMs, modifier, composer, i);
                break;
            }
            default: {
                String text = (String)this.primary;
                kotlin.jvm.functions.Function0 onWatch = (kotlin.jvm.functions.Function0)this.secondary;
                kotlin.jvm.functions.Function0 onCancel = (kotlin.jvm.functions.Function0)this.tertiary;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)arg0;
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                PlayerNotices.alreadyWatchedNotice(text, this.flag, this.positionMs, onWatch, onCancel, composer, i);
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
