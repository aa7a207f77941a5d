/*
 * Three float compile-time constants; Java inlines them, so callers need recompiling after a
 * change.
 */
package app.ui4;

/**
 * Named dimension constants.
 */
public abstract class DimensionConstants {

    public static final float iconSize = 32.0F;

    public static final float cardSize = 48.0F;

    public static final float avatarSize = 56.0F;

}
