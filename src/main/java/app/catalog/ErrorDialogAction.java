/*
 * Wraps a callback and a success flag, and the constructor's argument order picks the kind. Kind 0
 * passes a string result to the callback. Kind 1 routes one of two PantallaDeError screens, each
 * with its own code, through HomeScreenKt.reportError.
 */
package app.catalog;

import app.home.state.HomeScreenKt;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;

public final class ErrorDialogAction implements o8.a_2 {
    public final int kind;
    public final o8.c_2 callback;
    public final boolean success;

    public ErrorDialogAction(o8.c_2 callback, boolean success) {
        this.kind = 0;
        this.callback = callback;
        this.success = success;
    }

    public ErrorDialogAction(boolean success, o8.c_2 callback) {
        this.kind = 1;
        this.success = success;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Sends "continuar" when success is true and an empty string otherwise.
                String data = success ? "continuar" : "";
                callback.invoke(data);
                return c8.z_2.a;
            }

            // Reached for kind 1, the constructor whose boolean comes first.
            default: {
                if (success) {
                    HomeScreenKt.reportError(callback, PantallaDeError.SERVICIO_SIN_CONTENIDO, "NO_INCLUYE_NADA");
                } else {
                    HomeScreenKt.reportError(callback, PantallaDeError.SERVICIO_NO_SE_HA_PODIDO_CARGAR, "NO_SE_PUDO_CARGAR");
                }
                return c8.z_2.a;
            }
        }
    }
}
