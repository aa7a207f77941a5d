/*
 * Disposal callback that clears the keep-screen-on window flag on the captured activity when a
 * Compose effect leaves the composition. Both kind branches do the same work, so the stored kind
 * does not change the result.
 */
package app.livetv;

import android.app.Activity;
import android.view.Window;

public final /* synthetic */ class ActivityFlagClearAction implements androidx.compose.runtime.DisposableEffectResult {
    public final /* synthetic */ Activity activity;
	public final /* synthetic */ int kind;

    public ActivityFlagClearAction(Activity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
    public final void dispose() {
        // A null activity and an activity without a window both fall through to a plain return, so
        // dispose never throws on either case.
        switch (this.kind) {
            case 0: {
                Window window;
                Activity currentActivity = this.activity;
                if (currentActivity != null) {
                    window = currentActivity.getWindow();
                } else {
                    window = null;
                }
                if (window != null) {
                    // FLAG_KEEP_SCREEN_ON
                    window.clearFlags(128);
                    return;
                }
                return;
            }
            default: {
                Window window;
                Activity currentActivity = this.activity;
                if (currentActivity != null) {
                    window = currentActivity.getWindow();
                } else {
                    window = null;
                }
                if (window != null) {
                    // FLAG_KEEP_SCREEN_ON
                    window.clearFlags(128);
                    return;
                }
                return;
            }
        }
	}
}
