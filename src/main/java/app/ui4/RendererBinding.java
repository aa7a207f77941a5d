/*
 * Immutable holder that pairs a two-argument renderer with a one-argument callback. It does no
 * work of its own.
 */
package app.ui4;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RendererBinding {
    public final Function2 renderer;
    public final Function1 callback;

    public RendererBinding(Function2 renderer, Function1 callback) {
        this.renderer = renderer;
        this.callback = callback;
    }
}
