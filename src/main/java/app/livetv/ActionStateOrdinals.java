package app.livetv;

// Switch table from LoadState ordinals to case labels.
public abstract class ActionStateOrdinals {
    public static final int[] $SwitchMap$app$livetv$LoadState;

    static {
        // Slots 2, 0 and 1 are written by fixed index. LoadState needs at least three constants,
        // or these writes go out of bounds. Unwritten slots stay 0.
        int[] ordinals = new int[LoadState.values().length];
        try {
            LoadState state = LoadState.CARGANDO;
            ordinals[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState state = LoadState.CARGANDO;
            ordinals[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState state = LoadState.CARGANDO;
            ordinals[1] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$livetv$LoadState = ordinals;
    }
}
