/*
 * Renders PreferenceKeys.TimeText from the captured position, modifier and maximum. It reads the
 * Composer from the first argument and returns Unit.
 */
package app.livetv;

public final class PositionSeekAction implements kotlin.jvm.functions.Function2 {
    public final long positionMs;
	public final androidx.compose.ui.Modifier modifier;
	public final long maxMs;
	public final int flags;

    public PositionSeekAction(long positionMs, androidx.compose.ui.Modifier modifier, long maxMs, int flags) {
		this.positionMs = positionMs;
		this.modifier = modifier;
		this.maxMs = maxMs;
		this.flags = flags;
	}

	@Override
    public final Object invoke(Object arg0, Object arg1) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;

        // The lowest bit is set before the update. Example: stored flags 6 become 7; flags 7 stay
        // 7.
        int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        PreferenceKeys.TimeText(this.positionMs, this.modifier, this.maxMs, composer, i);
        return kotlin.Unit.INSTANCE;
	}
}
