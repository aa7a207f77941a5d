/*
 * When invoked, builds an error incident for the detail sheet that could not be loaded and hands
 * it to the stored callback. The key comes from the constructor arguments. The title and error
 * text are read from the ContentDetailUiState held in the MutableState at the moment of each
 * invoke, not at construction.
 */
package app.catalog;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso;
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError;
import com.dorvivik.core.network.panel.avisos.PantallaDeError;
import com.dorvivik.core.network.panel.avisos.TipoDeAviso;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.time.Instant;

/**
 * Reports that the detail sheet could not be loaded.
 */
public final class ErrorReportAction implements Function0 {

    public final Function1 callback;

    public final TipoDeAviso type;

    public final int code;

    public final MutableState state;

    public ErrorReportAction(Function1 function1,
                             TipoDeAviso tipoDeAviso,
                             int i,
                             MutableState mutableState) {
        this.callback = function1;
        this.type = tipoDeAviso;
        this.code = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        PantallaDeError screen = PantallaDeError.FICHA_NO_SE_HA_PODIDO_CARGAR;
        TipoDeAviso type = this.type;
        // The key joins the notice type's clave and the code with a colon. A clave of "A" with
        // code 3 gives "A:3".
        String clave = type.getClave() + ":" + this.code;

        State state = this.state;
        String title = ((ContentDetailUiState) state.getValue()).title;
        // A title for which x8.n_2.U returns true is reported as null instead.
        String reportedTitle = x8.n_2.U(title) ? null : title;
        String error = ((ContentDetailUiState) state.getValue()).error;
        String errorText = error != null ? error.toString() : null;
        // The incident time is Instant.now() in ISO-8601 UTC form and is taken afresh on each
        // invoke. A null error stays null in errorText.
        ErrorDelAviso errorDelAviso = new ErrorDelAviso(
                "FICHA",
                null, null, null, null, null, null, null, null,
                Instant.now().toString(),
                errorText,
                510,
                null);

        // The callback is the only receiver of the incident, and invoke always returns Unit.
        this.callback.invoke(
                new IncidenciaDeError(
                        screen,
                        clave,
                        reportedTitle,
                        errorDelAviso,
                        null, null, null,
                        type,
                        112,
                        null));

        return Unit.INSTANCE;
    }

}
