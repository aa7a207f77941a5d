/*
 * Turns a step number into a report for a single callback. Steps 0, 2 and 3 send fixed strings,
 * and step 1 reports the INICIO load-error screen through HomeScreenKt.reportError. Any other
 * value sends a newly built IncidenciaDeError.
 */
package app.catalog;

import app.home.state.HomeScreenKt;
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso;
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;

import java.time.Instant;

public final class ReportStepAction implements o8.a_2 {
    public final int step;
    public final o8.c_2 callback;

    public ReportStepAction(int step, o8.c_2 callback) {
        this.step = step;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        PantallaDeError screen;
        switch (step) {
            case 0:
                // Depending on step, the callback receives either a String or an
                // IncidenciaDeError, so it must accept both.
                callback.invoke("principio");
                break;
            case 1:
                screen = PantallaDeError.INICIO_NO_SE_HA_PODIDO_CARGAR;
                HomeScreenKt.reportError(callback, screen, "INICIO");
                break;
            case 2:
                callback.invoke("PARENTAL");
                break;
            case 3:
                callback.invoke("PANTALLA");
                break;
            default:
                // A new report is built on every call with an Instant.now() timestamp in ISO-8601
                // form, so two invocations produce different reports. Negative steps also land
                // here.
                IncidenciaDeError report = new IncidenciaDeError(PantallaDeError.BUSCADOR_CATALOGO_ILEGIBLE,
                        null, null,
                        new ErrorDelAviso("CATALOGO_ILEGIBLE", null, null,
                                null, null, null, null, null,
                                null,
                                Instant.now().toString(),
                                null, 1534, null),
                        null,
                        null, null, null, 246, null);
                callback.invoke(report);
                break;
        }
        return c8.z_2.a;
    }
}
