/*
 * Defines one static composition local for RendererBinding whose default factory returns null, so
 * reads with no provider yield null.
 */
package app.ui4;

public abstract class DefaultTextStyle {

    public static final androidx.compose.runtime.ProvidableCompositionLocal<RendererBinding> defaultStyle;

    static {
        kotlin.jvm.functions.Function0<RendererBinding> factory = () -> null;
        defaultStyle = androidx.compose.runtime.CompositionLocalKt.staticCompositionLocalOf(factory);
    }
}
