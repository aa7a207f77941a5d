package app.ui4;

import app.layout.StepStatus;

/**
 * Ordinal lookup table used by switches over {@link StepStatus}.
 */
public abstract class DoneStatusMap {

    public static final int[] $SwitchMap$app$layout$StepStatus;

    static {
        // Sized from StepStatus.values(), so StepStatus needs at least three constants or the
        // writes throw during class initialization. Each catch absorbs only NoSuchFieldError.
        int[] map = new int[StepStatus.values().length];
        try {
            StepStatus status = StepStatus.HECHO;
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            StepStatus status = StepStatus.HECHO;
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            StepStatus status = StepStatus.HECHO;
            map[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$layout$StepStatus = map;
    }

}
