/*
 * Drives the provisioning screen shown after a code is accepted, from the view model's state flow.
 * An error state offers Retry, or a reset that hands onOtroCodigo to the model. ReadyState asks
 * for the VPN permission. Any other state shows a spinner with pasoEnCurso's step text. Reaching
 * NavKey.Ready calls onListo. The pedido and concedido flags are shared between the Permitir
 * button, the permission launcher and a lifecycle observer, which all write to or hold the same
 * state objects.
 */
package app.activation

import activation.ActivationErrorState
import activation.LifecycleObserverAdapter
import activation.NavKey
import activation.ReadyState
import android.app.Activity
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dorvivik.feature.activation.ActivationSuccessViewModel

/**
 * Pantalla del aprovisionamiento tras un código aceptado: el paso en curso, el permiso del VPN o
 * el error con Reintentar y «Usar otro código». Con el aparato listo llama a [onListo].
 */
@Composable
fun ActivationSuccessScreen(
    onListo: () -> Unit,
    onOtroCodigo: () -> Unit,
    model: ActivationSuccessViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so emissions are not collected while the screen is
    // stopped.
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on state and compared by identity with the NavKey.Ready object. onListo fires each
    // time the state becomes Ready, and not on other recompositions.
    LaunchedEffect(state) { if (state === NavKey.Ready) onListo() }

    // El permiso del VPN: se pide con el diálogo del sistema y se vuelve a mirar al volver a la app.
    val pedido = remember { mutableStateOf(false) }
    val concedido = remember { mutableStateOf(false) }
    // Only RESULT_OK marks the permission granted and tells the model. Any other result leaves
    // both the flag and the model untouched.
    val permiso = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        if (r.resultCode == Activity.RESULT_OK) {
            concedido.value = true
            model.onVpnPermissionGranted()
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle and the model. If either changes, the old observer is removed in
    // onDispose before a new one is added, so only one observer is ever registered through this
    // effect.
    DisposableEffect(lifecycle, model) {
        // The observer receives the same pedido and concedido objects that the button and the
        // launcher write, along with the effect scope and the context.
        val observer = LifecycleObserverAdapter(model, this, pedido, concedido, context)
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    Box(Modifier.fillMaxSize().background(Color(0xFF080C09)), contentAlignment = Alignment.Center) {
        Column(Modifier.widthIn(max = 560.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The state is captured in s so the error branch can read s.error after the smart
            // cast.
            when (val s = state) {
                is ActivationErrorState -> {
                    Text("No se ha podido activar", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text(s.error.userMessage, color = Color(0xFFC9D2CD), fontSize = 12.sp, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(18.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Button(onClick = model::retry) { Text("Reintentar") }
                        // The model gets onOtroCodigo as a callback instead of the screen calling
                        // it directly.
                        Button(onClick = { model.resetActivation(onOtroCodigo) }) { Text("Usar otro código") }
                    }
                }
                is ReadyState -> {
                    Text("Permite la conexión cifrada", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "El sistema pedirá permiso para crear la conexión VPN de la aplicación.",
                        color = Color(0xFFC9D2CD),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(18.dp))
                    Button(onClick = {
                        val intent = runCatching { VpnService.prepare(context) }.getOrNull()
                        if (intent == null) {
                            model.onVpnPermissionGranted()
                        } else {
                            // pedido is set before the dialog launches. Nothing in this file reads
                            // it; it is only handed to the lifecycle observer.
                            pedido.value = true
                            permiso.launch(intent)
                        }
                    }) { Text("Permitir") }
                }
                else -> {
                    // This branch covers every other state, including Ready, which shows
                    // "Conectado" under the spinner.
                    CircularProgressIndicator(Modifier.size(28.dp))
                    Spacer(Modifier.height(14.dp))
                    Text(pasoEnCurso(s), color = Color.White, fontSize = 14.sp)
                }
            }
        }
    }
}

/** Lo que se está haciendo en cada paso del aprovisionamiento. */
private fun pasoEnCurso(paso: Any?): String = when (paso) {
    // The parameter is typed Any?, and each case compares by equality, so null or an unlisted
    // value falls through to "Preparando…".
    NavKey.Contactando -> "Contactando con el panel…"
    NavKey.Escribiendo -> "Guardando la configuración…"
    NavKey.Montando -> "Preparando la conexión cifrada…"
    NavKey.Conectando -> "Conectando con el servicio…"
    NavKey.Verificando -> "Verificando la conexión…"
    // Conectado and Ready share one label.
    NavKey.Conectado, NavKey.Ready -> "Conectado"
    else -> "Preparando…"
}
