package app.catalog.sync

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.layout.PasoInicial
import app.ui4.confirmDialog
import com.dorvivik.app.componer
import com.dorvivik.feature.splash.InitialLoadViewModel
import connection.Tone
import connection.messageFor

/**
 * The initial load, in the compiled form RouteContent calls: it starts the load and shows its
 * steps; [onDone] opens home once the catalogue is ready, [onBack] is Back, [onActivar] opens the activation.
 */
fun InitialLoadScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    onActivar: () -> Unit,
    trasActivar: Boolean,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
) = composer.componer { CargaInicial(onDone, onBack, onActivar, modifier ?: Modifier) }

@Composable
private fun CargaInicial(
    onDone: () -> Unit,
    onBack: () -> Unit,
    onActivar: () -> Unit,
    modifier: Modifier,
    model: InitialLoadViewModel = hiltViewModel(),
) {
    val estado by model.state.collectAsState()
    val confirmar = remember { mutableStateOf(false) }
    LaunchedEffect(model) { model.startPreload() }
    LaunchedEffect(estado.listo) { if (estado.listo) onDone() }
    BackHandler(onBack = onBack)
    Column(
        modifier.fillMaxSize().background(Color(0xFF080C09)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The steps in order: the ones behind the current one are done.
        PasoInicial.entries.forEach { paso ->
            val marca = when {
                paso.ordinal < estado.paso.ordinal || estado.listo -> "✓ "
                paso == estado.paso -> "› "
                else -> "  "
            }
            Text(marca + paso.etiqueta, color = Color.White)
        }
        estado.catalogo?.let { Text(it.texto, color = Color(0xFFC9D2CD)) }
        val fallo = estado.fallo
        if (fallo != null) {
            Spacer(Modifier.height(18.dp))
            // Sin túnel, el aviso de su causa (el de la pantalla de la conexión cifrada).
            val causa = estado.causa
            Text(if (causa != null) messageFor(causa, Tone.TARDANDO).title else fallo.texto, color = Color(0xFFFF6B6B))
            Button(onClick = model::retry) { Text("Reintentar") }
            if (estado.hayQueReactivar) Button(onClick = { confirmar.value = true }) { Text("Activar de nuevo") }
        }
    }
    // Otro código: se desvincula la cuenta y se abre la activación (CargadorDispatchFunction, kind 10).
    if (confirmar.value) confirmDialog(
        "ACTIVACIÓN · ESTE DISPOSITIVO",
        "¿Activar con otro código?",
        "Este dispositivo se desvinculará de tu cuenta y dejará libre su plaza. Se borrarán su contenido y su historial. Si es el dispositivo principal, otro pasará a serlo.",
        "Continuar",
        {
            confirmar.value = false
            model.resetAndActivateAnotherCode(onActivar)
        },
        { confirmar.value = false },
    )
}
