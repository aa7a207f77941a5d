/*
 * Zero-argument callback that passes an error's id to a RendererBinding's renderer, together with
 * an AccountSource value chosen by kind. Kind 0 sends ACTIVACION, kinds 1 and 2 send
 * ACTUALIZACION_OBLIGATORIA, and kind 3 and above send CUENTA. The two constructors differ only in
 * argument order and fill the same three fields. Every branch returns Unit.INSTANCE.
 */
package activation;

import app.retry.AccountSource;
import app.ui4.RendererBinding;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class ErrorNavigationAction implements Function0<Unit> {
    public final int kind;
    public final PantallaDeError error;
    public final RendererBinding onFatal;

    public ErrorNavigationAction(PantallaDeError error, RendererBinding onFatal, int kind) {
        this.kind = kind;
        this.error = error;
        this.onFatal = onFatal;
    }
    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0: {
                // Kind 0 reads onFatal and its renderer with no null check, so it needs a non-null
                // binding and renderer.
                this.onFatal.renderer.invoke(AccountSource.ACTIVACION, error.getId());
                return Unit.INSTANCE;
            }
            case 1: {
                RendererBinding binding = this.onFatal;
                // A null binding makes kinds 1 and 2 do nothing.
                if (binding != null) {
                    binding.renderer.invoke(AccountSource.ACTUALIZACION_OBLIGATORIA, error.getId());
                }
                return Unit.INSTANCE;
            }
            case 2: {
                RendererBinding binding = this.onFatal;
                if (binding != null) {
                    binding.renderer.invoke(AccountSource.ACTUALIZACION_OBLIGATORIA, error.getId());
                }
                return Unit.INSTANCE;
            }
            case 3: {
                RendererBinding binding = this.onFatal;
                if (binding != null) {
                    Function2 renderer = binding.renderer;
                    // Kinds 3 and above also skip the call when the binding's renderer field is
                    // null.
                    if (renderer != null) {
                        renderer.invoke(AccountSource.CUENTA, error.getId());
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                RendererBinding binding = this.onFatal;
                if (binding != null) {
                    Function2 renderer = binding.renderer;
                    if (renderer != null) {
                        renderer.invoke(AccountSource.CUENTA, error.getId());
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    public ErrorNavigationAction(RendererBinding onFatal, PantallaDeError error, int kind) {
        this.kind = kind;
        this.onFatal = onFatal;
        this.error = error;
    }
}
