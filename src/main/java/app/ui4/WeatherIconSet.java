/*
 * Holds one shared h0.y_2 built from five b0.e_2.b values, one for each CornerSizes entry from
 * extra small to extra large.
 */
package app.ui4;

public abstract class WeatherIconSet {
    public static final h0.y_2 iconSet = new h0.y_2(
            b0.e_2.b(CornerSizes.EXTRA_SMALL),
            b0.e_2.b(CornerSizes.SMALL),
            b0.e_2.b(CornerSizes.MEDIUM),
            b0.e_2.b(CornerSizes.LARGE),
            b0.e_2.b(CornerSizes.EXTRA_LARGE));
}
