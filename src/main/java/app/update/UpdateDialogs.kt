package app.update

import actualizacion.PantallaDeAviso
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import app.ui4.ActionLine
import app.ui4.AppColorsRed
import app.ui4.ButtonStyle
import app.ui4.Paleta
import com.dorvivik.feature.update.ErrorReason

/** Los diálogos de la descarga de la actualización, uno por su estado. */
object UpdateDialogs {
    /** Preparando o comprobando la descarga de [apkName]: solo se puede cancelar. */
    @Composable
    fun ProgressDialog(titulo: String, mensaje: String, apkName: String?, onCancel: () -> Unit) {
        PantallaDeAviso(
            AppColorsRed.MENTA, titulo, UpdateErrorMessages.versionLabel(apkName), listOf(mensaje),
            listOf(ActionLine("Cancelar", ButtonStyle.CRISTAL, onCancel)), titulo,
        )
    }

    /** Falta el permiso de instalar: se abren sus ajustes o se cierra. */
    @Composable
    fun PermissionDialog(onOpenSettings: () -> Unit, onClose: () -> Unit) {
        PantallaDeAviso(
            AppColorsRed.AMBAR, "PERMISO NECESARIO", null,
            listOf("Para instalar la actualización, permite que la app instale aplicaciones."),
            listOf(
                ActionLine("Abrir ajustes", ButtonStyle.PRINCIPAL, onOpenSettings),
                ActionLine("Cerrar", ButtonStyle.CRISTAL, onClose),
            ),
            "permiso",
        )
    }

    /** La descarga ([path]) está lista: se instala ahora o se sigue usando la app. */
    @Composable
    fun ReadyToInstallDialog(path: String, apkName: String?, onInstall: () -> Unit, onSeguirUsando: () -> Unit) {
        PantallaDeAviso(
            AppColorsRed.MENTA, "LISTA PARA INSTALAR", UpdateErrorMessages.versionLabel(apkName),
            listOf("La actualización se ha descargado."),
            listOf(
                ActionLine("Instalar", ButtonStyle.PRINCIPAL, onInstall),
                ActionLine("Seguir usando la app", ButtonStyle.CRISTAL, onSeguirUsando),
            ),
            "lista-$path",
        )
    }

    /** La descarga falló por [reason] (con el espacio que falta y el código, si los hay). */
    @Composable
    fun ErrorDialog(reason: ErrorReason, onRetry: () -> Unit, onClose: () -> Unit, faltanMb: Long?, codigo: String?) {
        val error = UpdateErrorMessages.error(reason, faltanMb)
        PantallaDeAviso(
            AppColorsRed.ROJO, error.titulo.uppercase(), null,
            listOfNotNull(error.texto, codigo?.let { "Código: $it" }),
            listOf(
                ActionLine("Reintentar", ButtonStyle.PRINCIPAL, onRetry),
                ActionLine("Cerrar", ButtonStyle.CRISTAL, onClose),
            ),
            "error-${reason.name}",
        )
    }
}

/** El fondo del aviso de la voluntaria: oscurece la pantalla hacia abajo. */
@Composable
internal fun UpdateBackdrop() {
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.35f)))))
}

/** Las novedades de la versión [versionCode], desplegadas mientras [expanded]. */
@Composable
internal fun ReleaseNotes(items: List<String>, versionCode: Long?, expanded: MutableState<Boolean>) {
    if (!expanded.value) return
    Column {
        versionCode?.let { Text("Novedades ($it)", color = Color.White, fontSize = 11.sp) }
        items.forEach { Text("• $it", color = Paleta.textoPrincipal, fontSize = 11.sp) }
    }
}

/** Una nota bajo los pasos de la instalación. */
@Composable
internal fun InstallNote(text: String) {
    Text(text, color = Paleta.textoApagado, fontSize = 10.sp)
}
