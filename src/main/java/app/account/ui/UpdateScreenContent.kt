/*
 * Builds the test-program card: the toggle state picks the status text and accent colour, the two
 * flags pick the message, and taps go to an UpdateActionSupplier built from the context, view
 * models and update info. ActionCard draws everything with fixed flags and an empty secondary
 * callback.
 */
package app.account.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController as NavigatorHost
import androidx.navigation.compose.NavHost
import app.home.state.UpdateActionSupplier
import app.ui4.ColorPalette
import app.ui4.ColorUtils
import app.ui4.PendingResultGate
import app.navigation.NavigationCallback
import com.dorvivik.feature.update.UpdateCheckViewModel
import com.dorvivik.feature.update.UpdateViewModel
import vpn.ConnectionInfo

@Composable
fun UpdateScreenContent(
    host: UpdateInfo,
    group: PendingResultGate,
    state: State<Boolean>,
    context: Context,
    model: UpdateViewModel,
    checkModel: UpdateCheckViewModel,
    stateA: MutableState<Boolean>,
    stateB: MutableState<Boolean>
) {
    // The exit message appears only when stateA is true and state is false; every other
    // combination shows the invitation text.
    val message = if (stateA.value && !state.value) "Has salido del programa. Te quedas en la ${host.versionName} hasta que la versión normal la alcance." else "Recibe antes las versiones nuevas para ayudar a mejorarlas. Pueden contener algún fallo."
    val text = if (state.value) "Activado" else "Desactivado"
    val color = if (state.value) ColorUtils.currentColor() else ColorPalette.disabled
    
    // Kept across recompositions; a new supplier is built only when one of the five listed keys
    // changes.
    val onAction = remember(context, model, state, checkModel, host) {
        UpdateActionSupplier(context, model, state, stateA, checkModel, host, stateB)
    }
    
    ActionCard(
        Icons.flaskIcon, 
        "PROGRAMA DE PRUEBAS", 
        text, 
        message, 
        color, 
        false, 
        group, 
        false, 
        true, 
        {}, 
        onAction
    )
}
