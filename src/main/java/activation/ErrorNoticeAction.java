/*
 * Zero-argument callback that builds an IncidenciaDeError for the stored screen error and hands it
 * to onReport. Kind 0 builds a notice coded "SIN_PERMISO", and kind 1 builds one coded
 * "BLOQUEADO". Which constructor is used decides the kind. Each notice carries the current Instant
 * as its ISO-8601 string.
 */
package activation;

import com.dorvivik.core.network.panel.avisos.ErrorDelAviso;
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.time.Instant;

public final class ErrorNoticeAction implements Function0 {
    public final int kind;
    public final PantallaDeError screenError;
    public final Function1 onReport;

    public ErrorNoticeAction(PantallaDeError error, Function1 onReport) {
        this.kind = 0;
        this.screenError = error;
        this.onReport = onReport;
    }
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The screen error's getTipo() value goes in the incident's last argument; the
                // other optional slots are passed as null.
                onReport.invoke(new IncidenciaDeError(this.screenError, null, null, new ErrorDelAviso("SIN_PERMISO", null, null, null, null, null, null, null, null, Instant.now().toString(), null), null, null, null, this.screenError.getTipo()));
                break;
            default: {
                String timestamp = Instant.now().toString();
                ErrorDelAviso notice = new ErrorDelAviso("BLOQUEADO", null, null, null, null, null, null, null, null, timestamp, null);
                IncidenciaDeError incident = new IncidenciaDeError(this.screenError, null, null, notice, null, null, null, this.screenError.getTipo());
                onReport.invoke(incident);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Giving the arguments in this order selects kind 1, the "BLOQUEADO" branch.
     */
    public ErrorNoticeAction(Function1 onReport, PantallaDeError error) {
        this.kind = 1;
        this.onReport = onReport;
        this.screenError = error;
    }
}
