/*
 * Builds ten weather icons once, in the static initializer, from path strings whose coordinates
 * lie within 0 to 64. Every builder gets the same arguments: 24, 24, 64, 64, 0, 0, false, 224.
 * Some icons go through buildIcon with an IconContent lambda chosen by an integer, and the rest
 * are assembled inline and finished with c(). Helpers draw a sun (a disc and eight rays) and a
 * cloud outline. Every path passes through addPathWithDefaults, which picks stroke width and fill
 * from a bit mask before addPath draws it.
 */
package app.ui4;

import java.util.List;
import java.util.Locale;
import kotlin.jvm.functions.Function1;

public final class WeatherIcons {
    public static final long sunColor = ThemeColors.SUN;
    public static final long moonColor = ThemeColors.MOON;
    public static final long sunGlow = d1.s_2.b(WeatherIcons.sunColor, 0.18F);
    public static final long cloudGlow = d1.s_2.b(ThemeColors.CLOUD, 0.1F);
    public static final long rainGlow = d1.s_2.b(ThemeColors.RAIN, 0.14F);
    public static final j1.f_2 clearIcon;
    public static final j1.f_2 partlyCloudyIcon;
    public static final j1.f_2 cloudyIcon;
    public static final j1.f_2 rainIcon;
    public static final j1.f_2 stormIcon;
    public static final j1.f_2 snowIcon;
    public static final j1.f_2 fogIcon;
    public static final j1.f_2 windIcon;
    public static final j1.f_2 clearNightIcon;
    public static final j1.f_2 cloudyNightIcon;

    static {
        // Clear sky is a single sun centred at 32,32 with disc radius 11, rays running from 17 to
        // 23 out from the centre, and ray stroke width 3.
        j1.e_2 clear = new j1.e_2("despejado", 24.0F, 24.0F, 64.0F, 64.0F, 0L, 0, false, 224);
        addSun(clear, 32.0F, 32.0F, 11.0F, 17.0F, 23.0F, 3.0F);
        clearIcon = clear.c();
        partlyCloudyIcon = buildIcon("poco_nuboso", new IconContent(6));
        j1.e_2 cloudy = new j1.e_2("nublado", 24.0F, 24.0F, 64.0F, 64.0F, 0L, 0, false, 224);
        // Two clouds are added in turn. The first is offset by -8,-6 at 0.85 scale, filled with
        // cloudGlow and outlined in CLOUD_SHADE. The second is full size, offset by 2,2, filled
        // with CLOUD_LIGHT and outlined in CLOUD.
        addCloud(cloudy, -8.0F, -6.0F, cloudGlow, ThemeColors.CLOUD_SHADE, 0.85F);
        addDefaultCloud(cloudy, 2.0F, 2.0F, ThemeColors.CLOUD_LIGHT);
        cloudyIcon = cloudy.c();
        j1.e_2 rain = new j1.e_2("lluvia", 24.0F, 24.0F, 64.0F, 64.0F, 0L, 0, false, 224);
        addDefaultCloud(rain, 0.0F, -6.0F, cloudGlow);
        // Mask 12 sets both bits, so the 0 passed as width is replaced by 3 and the null fill
        // stays null; the three slanted drops are plain strokes.
        addPathWithDefaults(rain, "M24 46 L21 55 M33 46 L30 55 M42 46 L39 55", ThemeColors.RAIN_DROP, 0.0F, null, 12);
        rainIcon = rain.c();
        stormIcon = buildIcon("tormenta", new IconContent(7));
        snowIcon = buildIcon("nieve", new IconContent(8));
        j1.e_2 fog = new j1.e_2("niebla", 24.0F, 24.0F, 64.0F, 64.0F, 0L, 0, false, 224);
        addDefaultCloud(fog, 0.0F, -10.0F, cloudGlow);
        addPathWithDefaults(fog, "M14 44 H50 M18 51 H46 M22 58 H42", ThemeColors.FOG, 0.0F, null, 12);
        fogIcon = fog.c();
        windIcon = buildIcon("viento", new IconContent(9));
        clearNightIcon = buildIcon("noche_despejada", new IconContent(10));
        cloudyNightIcon = buildIcon("noche_nubosa", new IconContent(11));
    }

    /**
     * The content lambda receives the builder and adds paths to it; its return value is ignored.
     * c() then turns the builder into the finished icon.
     */
    public static j1.f_2 buildIcon(String id, Function1 content) {
        j1.e_2 builder = new j1.e_2(id, 24.0F, 24.0F, 64.0F, 64.0F, 0L, 0, false, 224);
        content.invoke(builder);
        return builder.c();
    }

    public static void addCloud(j1.e_2 builder, float offsetX, float offsetY, long glowColor, long lineColor, float scale) {
        int defaultValue = j1.h0_2.a;
        // builder.a and builder.d bracket the cloud path, so they must stay paired around it. The
        // scale is passed twice, followed by the offsets.
        builder.a("", 0.0F, 0.0F, 0.0F, scale, scale, offsetX, offsetY, d8.v_2.d);
        // Mask 4 sets stroke width 3 and keeps the fill, so the outline uses lineColor and the
        // fill uses glowColor.
        addPathWithDefaults(builder, "M20 46 H45 A10 10 0 0 0 45 26 A14 14 0 0 0 19.5 23 A11.5 11.5 0 0 0 20 46 Z", lineColor, 0.0F, new d1.s_2(glowColor), 4);
        builder.d();
    }

    public static void addDefaultCloud(j1.e_2 builder, float offsetX, float offsetY, long glowColor) {
        addCloud(builder, offsetX, offsetY, glowColor, ThemeColors.CLOUD, 1.0F);
    }

    public static void addSun(j1.e_2 builder, float cx, float cy, float radius, float innerRadius, float outerRadius, float strokeWidth) {
        // Disc drawn as two half arcs
        float left = cx - radius;
        // Float concatenation yields strings such as M21.0 32.0 A11.0 11.0 0 1 0 43.0 32.0 A11.0
        // 11.0 0 1 0 21.0 32.0 Z for centre 32,32 and radius 11: two half arcs that close the
        // disc.
        String sunPath = "M" + left + " " + cy + " A" + radius + " " + radius + " 0 1 0 " + (cx + radius) + " " + cy + " A" + radius + " " + radius
                + " 0 1 0 " + left + " " + cy + " Z";
        d1.s_2 glow = new d1.s_2(sunGlow);
        // Mask 4 gives the disc a stroke width of 3 and keeps the sunGlow fill.
        addPathWithDefaults(builder, sunPath, sunColor, 0.0F, glow, 4);

        // Rays
        for (int i = 0; i < 8; i++) {
            // Rays are spaced 45 degrees apart starting at 0, each running from innerRadius to
            // outerRadius away from the centre. For the clear icon, i = 0 gives M49.0 32.0 L55.0
            // 32.0 and i = 2 gives M32.0 49.0 L32.0 55.0.
            double angle = Math.toRadians(i * 45.0);
            double centerX = cx;
            double inner = innerRadius;
            double x1 = Math.cos(angle) * inner + centerX;
            double centerY = cy;
            double y1 = Math.sin(angle) * inner + centerY;
            double outer = outerRadius;
            double x2 = Math.cos(angle) * outer + centerX;
            double y2 = Math.sin(angle) * outer + centerY;
            // Locale.US keeps the decimal point as a dot in these one-decimal values. A comma from
            // some default locales would split the path string's numbers.
            Locale locale = Locale.US;
            String startX = String.format(locale, "%.1f", x1);
            String startY = String.format(locale, "%.1f", y1);
            String endX = String.format(locale, "%.1f", x2);
            String endY = String.format(locale, "%.1f", y2);
            String rayPath = "M" + startX + " " + startY + " L" + endX + " " + endY;
            // Mask 8 drops the fill and keeps the strokeWidth that was passed, which is 3 for the
            // clear icon.
            addPathWithDefaults(builder, rayPath, sunColor, strokeWidth, null, 8);
        }
    }

    public static void addPath(j1.e_2 builder, String pathData, long strokeColor, float strokeWidth, d1.s_2 fill) {
        // The string is handed to j1.h0_2.a and the list it returns goes to j1.e_2.b. The stroke
        // is always built from strokeColor; a fill is built only when fill is non-null, from its
        // a_3 value.
        List nodes = j1.h0_2.a(pathData);
        d1.m0_2 fillBrush;
        if (fill != null) {
            long fillValue = fill.a_3;
            fillBrush = new d1.m0_2(fillValue);
        } else {
            fillBrush = null;
        }
        j1.e_2.b(builder, nodes, fillBrush, new d1.m0_2(strokeColor), strokeWidth, 1, 1, 15446);
    }

    // Bit 4 of mask selects the default stroke width of 3, bit 8 drops the fill.
    public static void addPathWithDefaults(j1.e_2 builder, String pathData, long strokeColor, float strokeWidth, d1.s_2 fill, int mask) {
        // Worked masks: 12 gives width 3 and no fill, 4 gives width 3 with the fill kept, and 8
        // keeps the given width and drops the fill.
        addPath(builder, pathData, strokeColor, (mask & 4) != 0 ? 3.0F : strokeWidth, (mask & 8) != 0 ? null : fill);
    }
}
