/*
 * The array is filled once in the static initializer and indexed by IconoDelTiempo ordinal. Ten
 * constants get the numbers 1 to 10 in the order written below.
 */
package app.ui4;

import com.dorvivik.core.network.weather.IconoDelTiempo;

/** Maps each weather icon constant to its branch number for switch statements. */
public abstract class WeatherIconIndex {
    public static final int[] $SwitchMap$com$dorvivik$core$network$weather$IconoDelTiempo;

    static {
        // The array is sized by the enum's constant count at runtime. Any constant not assigned
        // below keeps 0, which no case number uses.
        int[] ordinals = new int[IconoDelTiempo.values().length];
        // Each assignment has its own try, so a NoSuchFieldError for one constant skips only that
        // entry and the rest are still filled.
        try {
            ordinals[IconoDelTiempo.DESPEJADO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.POCO_NUBOSO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.NUBLADO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.LLUVIA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.TORMENTA.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.NIEVE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.NIEBLA.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.VIENTO.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.NOCHE_DESPEJADA.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[IconoDelTiempo.NOCHE_NUBOSA.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        // The field is assigned only after every entry has been attempted.
        $SwitchMap$com$dorvivik$core$network$weather$IconoDelTiempo = ordinals;
    }
}
