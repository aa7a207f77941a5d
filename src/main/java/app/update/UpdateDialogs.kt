package app.update

import actualizacion.PantallaDeAviso
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.update.model.InstallStage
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

/**
 * Las novedades (sin desplegar, solo las tres primeras) y, debajo, el tamaño en MB de [instalada] y cómo
 * vuelve la app tras instalar, según la versión de Android.
 */
@Composable
internal fun ReleaseNotes(items: List<String>, instalada: Long?, expanded: MutableState<Boolean>) {
    Column {
        (if (expanded.value) items else items.take(3)).forEach { Text("• $it", color = Paleta.textoPrincipal, fontSize = 11.sp) }
        Spacer(Modifier.height(6.dp))
        val sdk = Build.VERSION.SDK_INT
        val stage = if (sdk <= 28) InstallStage.SOLA else if (sdk <= 30) InstallStage.PULSANDO_ABRIR else InstallStage.ABRIENDOLA
        val paso = when (stage) {
            InstallStage.PULSANDO_ABRIR -> "al terminar, pulsa «Abrir»"
            InstallStage.ABRIENDOLA -> "al terminar, vuelve a abrir la app"
            InstallStage.SOLA -> "la app se volverá a abrir sola al terminar"
        }
        // Redondeado al MB más próximo; sin tamaño, el paso empieza la línea.
        val tamano = instalada?.takeIf { it > 0L }?.let { "${(it + 524288L) / 1048576L} MB" }
        Text(
            if (tamano != null) "$tamano · $paso" else paso.replaceFirstChar { it.uppercase() },
            color = app.ui4.ColorPalette.subtle,
            fontSize = 9.sp,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/** Una nota bajo los pasos de la instalación. */
@Composable
internal fun InstallNote(text: String) {
    Text(text, color = Paleta.textoApagado, fontSize = 10.sp)
}
