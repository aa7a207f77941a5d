package actualizacion

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.animation.AnimatedVisibility
import androidx.hilt.navigation.compose.hiltViewModel
import app.livetv.UpdateInstallEffect
import app.ui4.ActionLine
import app.ui4.AppColorsRed
import app.ui4.ButtonStyle
import app.ui4.Paleta
import app.ui4.ThemeColors
import app.ui4.optionList
import app.update.FaseDescarga
import app.update.UpdateDialog
import com.dorvivik.app.componer
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.ReleaseNotes
import com.dorvivik.feature.update.UpdateViewModel
import descargas.FaseDeDescarga
import androidx.compose.ui.graphics.Color.Companion.Black as ScrimColor

/**
 * La tarjeta de un aviso de actualización sobre la pantalla: su [titulo] en el [color] del aviso,
 * la versión, los [messages], lo que aporte [infoContent] y los [botones] en fila, con el foco en
 * el primero cada vez que cambia [stateKey].
 */
@Composable
fun PantallaDeAviso(
    color: AppColorsRed,
    titulo: String,
    versionLabel: String?,
    messages: List<String>?,
    botones: List<ActionLine>,
    stateKey: String,
    infoContent: (@Composable () -> Unit)? = null,
) {
    val forma = RoundedCornerShape(12.dp)
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            Modifier
                .widthIn(max = 560.dp)
                .background(ThemeColors.background, forma)
                .border(1.dp, color.color, forma)
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(titulo, color = color.color, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            versionLabel?.let { Text(it, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold) }
            messages?.forEach { Text(it, color = Paleta.textoPrincipal, fontSize = 12.sp, textAlign = TextAlign.Center) }
            infoContent?.invoke()
            optionList(botones, stateKey)
        }
    }
}

/** Mientras un aviso de actualización está en pantalla ([activo]), la pantalla no se apaga. */
@Composable
fun EfectoDeAviso(activo: Boolean = true) {
    val view = LocalView.current
    DisposableEffect(view, activo) {
        val antes = view.keepScreenOn
        if (activo) view.keepScreenOn = true
        onDispose { view.keepScreenOn = antes }
    }
}

/** Los avisos de actualización que la pantalla principal pone sobre lo que enseña. */
object ActualizacionUi {
    /**
     * La instalación automática de la obligatoria ya descargada (fuera de la reproducción) y, si
     * el instalador no se pudo abrir, el aviso con su botón de instalar. Called in its compiled
     * form, with the composer.
     */
    @Suppress("UNUSED_PARAMETER")
    fun Aviso(viewModel: UpdateViewModel?, composer: Composer, changed: Int) {
        composer.componer { AvisoDeInstalacion(viewModel ?: hiltViewModel()) }
    }

    /** El diálogo de la actualización voluntaria (actualizar ahora, más tarde, novedades). Called in its compiled form. */
    @Suppress("UNUSED_PARAMETER")
    fun Dialogo(changed: Int, composer: Composer) {
        composer.componer { DialogoVoluntaria(hiltViewModel()) }
    }

    @Composable
    private fun AvisoDeInstalacion(vm: UpdateViewModel) {
        val fase = remember { mutableStateOf(FaseDeDescarga.NINGUNA) }
        fase.value = vm.faseObligatoria.collectAsState().value
        val reproduciendo = vm.reproduccion.publicFlow.collectAsState().value
        val lanzada = remember { mutableStateOf(false) }
        val fallida = remember { mutableStateOf(false) }
        LaunchedEffect(fase.value, reproduciendo) {
            if (!reproduciendo) UpdateInstallEffect(1, fase, lanzada, vm, fallida).invoke(this)
        }
        if (fallida.value) Box(Modifier.fillMaxSize().background(ScrimColor.copy(alpha = 0.85f))) {
            PantallaDeAviso(
                AppColorsRed.MENTA,
                "LISTA PARA INSTALAR",
                ModoDeActualizacion.apk(vm.estado.updateState.collectAsState().value)?.versionName,
                listOf("No se ha podido abrir el instalador."),
                listOf(
                    ActionLine("Instalar", ButtonStyle.PRINCIPAL) { fallida.value = !vm.instalar(true) },
                    ActionLine("Más tarde", ButtonStyle.CRISTAL) { fallida.value = false },
                ),
                "instalar",
            )
        }
    }

    @Composable
    private fun DialogoVoluntaria(vm: UpdateViewModel) {
        val tarjeta = vm.manager.faseDescarga.collectAsState().value
        val estado = vm.estado.updateState.collectAsState().value
        val apk = ModoDeActualizacion.apk(estado)
        val novedades = remember { mutableStateOf(false) }
        AnimatedVisibility(tarjeta == FaseDescarga.VOLUNTARIA && apk != null) {
            val notas = ReleaseNotes.parse(ModoDeActualizacion.notas(estado)).map { it.text }
            UpdateDialog(
                important = ModoDeActualizacion.esImportante(estado),
                versionTag = apk?.versionName ?: "",
                onUpdate = vm::actualizarAhora,
                onLater = vm::masTarde,
                showNews = notas.isNotEmpty(),
                detailsExpanded = novedades,
                items = notas,
                // ReleaseNotes reads it as the download's size.
                versionCode = apk?.sizeBytes,
            )
        }
    }
}
