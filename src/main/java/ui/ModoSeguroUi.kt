package ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import recovery.AppMode
import recovery.RecoveryAction

// Las piezas con que la pantalla de modo seguro (account.status.UpdateScreen) se dibuja.

/** Los modos de la app: reiniciarla y saber si un modo está activo. */
interface AppModes {
    fun restart()
    fun isActive(mode: AppMode): Boolean
}

/** Los modos de la app que haya; null si nadie los da. */
val LocalAppModes = staticCompositionLocalOf<AppModes?> { null }

/**
 * La recuperación que ofrece una pantalla a pantalla completa: [action] con [onRestart], notificar
 * ([onAviso]), la hora de la última búsqueda y si el modo seguro está activo.
 */
data class RecoveryOptions(
    val action: RecoveryAction,
    val onRestart: () -> Unit,
    val onAviso: (() -> Unit)?,
    val lastCheckMs: Long?,
    val safeMode: Boolean,
)

/**
 * Pantalla a pantalla completa de [kind]: título, mensaje, estado y botones (el principal, el
 * secundario, la recuperación y notificar). Sin botón principal muestra el progreso si [showProgress].
 * Atrás lo lleva quien la muestra; [onBack] no se registra aquí, para no tapar su BackHandler.
 */
@Composable
fun FullScreenMessage(
    kind: ErrorIcon,
    title: String,
    message: String,
    primaryLabel: String?,
    onPrimary: () -> Unit,
    onBack: () -> Unit,
    status: String?,
    showProgress: Boolean,
    secondaryLabel: String?,
    onSecondary: () -> Unit,
    recovery: RecoveryOptions,
) {
    val ultima = recovery.lastCheckMs?.let {
        "Última búsqueda: " + SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it))
    }
    FullScreenError(
        kind, title, message, primaryLabel, onPrimary, onOpenSettings = {},
        helpText = listOfNotNull(status, ultima).joinToString("\n").ifEmpty { null },
        isLoading = showProgress,
        calm = recovery.safeMode,
        secondaryLabel = secondaryLabel,
        onSecondary = onSecondary,
        actions = ErrorActions(recovery.action, recovery.onRestart, recovery.onAviso),
    )
}

/** Cierra la app: la activity y las de su tarea. */
fun Context.cerrarApp() {
    (this as? Activity)?.finishAffinity()
}

/** Notifica la incidencia del modo seguro, con la fase en que está la pantalla. */
@Composable
fun rememberAvisoAction(): (Any?) -> Unit {
    val enviar = rememberEnviarIncidencia()
    return remember(enviar) { { fase -> enviar(IncidenciaDeError(PantallaDeError.MODO_SEGURO, contenidoNombre = fase?.toString())) } }
}
