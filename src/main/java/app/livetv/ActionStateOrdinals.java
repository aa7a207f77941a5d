package app.livetv;

// Switch table from ChPhase ordinals to case labels.
public abstract class ActionStateOrdinals {
    public static final int[] $SwitchMap$app$livetv$ChPhase;

    static {
        // Slots 2, 0 and 1 are written by fixed index. ChPhase needs at least three constants,
        // or these writes go out of bounds. Unwritten slots stay 0.
        int[] ordinals = new int[ChPhase.values().length];
        try {
            ChPhase state = ChPhase.CARGANDO;
            ordinals[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ChPhase state = ChPhase.CARGANDO;
            ordinals[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ChPhase state = ChPhase.CARGANDO;
            ordinals[1] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$livetv$ChPhase = ordinals;
    }
}
