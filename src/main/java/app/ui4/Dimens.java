/*
 * Exposes one float constant, defaultSize, which is fixed at 120 when the class loads.
 */
package app.ui4;

public abstract class Dimens {
    public static final float defaultSize;

    static {
        float size = 120;
        defaultSize = (float) size;
        float size2 = OneUiSize.size;
    }
}
