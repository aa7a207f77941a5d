package app.ui4;

import app.layout.EstadoPaso;

/**
 * Ordinal lookup table used by switches over {@link EstadoPaso}.
 */
public abstract class DoneStatusMap {

    public static final int[] $SwitchMap$app$layout$StepStatus;

    static {
        // Sized from EstadoPaso.values(), so EstadoPaso needs at least three constants or the
        // writes throw during class initialization. Each catch absorbs only NoSuchFieldError.
        int[] map = new int[EstadoPaso.values().length];
        try {
            EstadoPaso status = EstadoPaso.HECHO;
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            EstadoPaso status = EstadoPaso.HECHO;
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            EstadoPaso status = EstadoPaso.HECHO;
            map[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$layout$StepStatus = map;
    }

}
