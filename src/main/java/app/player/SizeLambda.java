/*
 * Replays either a SeekBar call or a StatusIcon call as a Function2, chosen by which constructor
 * set kind. target holds the ViewState for kind 0 and the TertiaryLoadBlock for kind 1, and width,
 * timeMs and flags feed whichever call runs.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SizeLambda implements Function2 {
	public final int kind;
    public final float width;
	public final Object target;
    public final long timeMs;
    public final int flags;

	/**
	 * The int i is not stored.
	 */
	public SizeLambda(float width, ViewState target, long timeMs, int i, int flags) {
		this.kind = 0;
		this.width = width;
		this.target = target;
		this.timeMs = timeMs;
		this.flags = flags;
	}

	public SizeLambda(TertiaryLoadBlock target, long timeMs, float width, int flags) {
		this.kind = 1;
		this.target = target;
		this.timeMs = timeMs;
		this.width = width;
		this.flags = flags;
	}

	@Override
    public Object invoke(Object p1, Object p2) {
		switch (this.kind) {
			case 0:
				ViewState viewState = (ViewState) this.target;
				Composer p = (Composer) p1;
				((Integer) p2).intValue();
				// The SeekBar path uses fixed changed flags and the default Modifier, and passes
				// flags as its last argument; the StatusIcon path instead feeds flags with bit 0
				// set into updateChangedFlags.
				int rawKey = RecomposeScopeImplKt.updateChangedFlags(1);
				ComponentsKt.SeekBar(width, Modifier.Companion, viewState, timeMs, p, rawKey, flags);
				break;
			default:
				TertiaryLoadBlock action = (TertiaryLoadBlock) this.target;
				Composer p_1 = (Composer) p1;
				((Integer) p2).intValue();
				int rawKey_1 = RecomposeScopeImplKt.updateChangedFlags(flags | 1);
				ComponentsKt.StatusIcon(action, timeMs, width, p_1, rawKey_1);

				break;
		}
		return Unit.INSTANCE;
    }
}
