/*
 * Three float constants set once in a static initializer: 15, 3 and 40.
 */
package app.livetv;

public abstract class OverlayTimingDefaults {
    public static final float autoHideSeconds;
	public static final float fadeSeconds;
	public static final float maxPercent;

    static {
        autoHideSeconds = 15;
		fadeSeconds = 3;
		maxPercent = 40;
	}
}
