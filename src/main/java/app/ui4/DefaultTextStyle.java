package app.ui4;

public abstract class DefaultTextStyle {

    public static final androidx.compose.runtime.StaticProvidableCompositionLocal<ui.TamanoDeTexto> defaultStyle;

    static {
        // Built once, during class initialization, which the JVM runs a single time.
        kotlin.jvm.functions.Function0<ui.TamanoDeTexto> factory = () -> ui.TamanoDeTexto.NORMAL;
        defaultStyle = new androidx.compose.runtime.StaticProvidableCompositionLocal<>(factory);
    }
}
