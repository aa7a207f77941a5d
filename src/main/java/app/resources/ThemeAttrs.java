/*
 * Fixed array of twelve attribute resource ids; its order is part of its contract.
 */
package app.resources;

public abstract class ThemeAttrs {
    public static final int[] themeAttrIds = {16842948, 16842987, 16842993, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968624, 2130968655, 2130968676, 2130968677};
}
