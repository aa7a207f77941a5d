package inicio

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.account.ui.UpdateScreenContent
import app.navigation.NavigationEffect
import com.dorvivik.core.navigation.ActivationDest
import vpn.ConnectionInfo

/** The home host that the main screen draws when nothing blocks the app. */
object InicioUi {

    /**
     * The navigation graph over the app's routes, starting on the splash, under the VPN state
     * [estadoVpn] with its reconnect action [onReconectar]. An expired account ([vencida], with the
     * client [mensaje]), an invalid session ([invalida]) or an unlinked device ([desvinculado]) sends
     * it to that route; from the last two, [onActivarDeNuevo] resets the account and is handed the
     * move to the activation screen. Called in its compiled form, with the composer.
     */
    @Suppress("UNCHECKED_CAST")
    fun PantallaDeInicio(
        estadoVpn: ConnectionInfo,
        onReconectar: Function1<*, *>,
        vencida: Boolean,
        invalida: Boolean,
        desvinculado: Boolean,
        onActivarDeNuevo: Function1<*, *>,
        mensaje: String?,
        navController: NavHostController?,
        composer: Composer,
        changed: Int,
    ) {
        val contenido: @Composable () -> Unit = {
            Pantalla(
                estadoVpn,
                onReconectar as (Any?) -> Unit,
                vencida,
                invalida,
                desvinculado,
                onActivarDeNuevo as (Any?) -> Unit,
                mensaje,
                navController ?: rememberNavController(),
            )
        }
        (contenido as (Composer, Int) -> Unit)(composer, 1)
    }

    @Composable
    private fun Pantalla(
        estadoVpn: ConnectionInfo,
        onReconectar: (Any?) -> Unit,
        vencida: Boolean,
        invalida: Boolean,
        desvinculado: Boolean,
        onActivarDeNuevo: (Any?) -> Unit,
        mensaje: String?,
        nav: NavHostController,
    ) {
        val context = LocalContext.current
        LaunchedEffect(vencida) { if (vencida) NavigationEffect(0, true, nav).invoke(this) }
        LaunchedEffect(invalida) { if (invalida) NavigationEffect(1, true, nav).invoke(this) }
        LaunchedEffect(desvinculado) { if (desvinculado) NavigationEffect(2, true, nav).invoke(this) }
        UpdateScreenContent(
            nav,
            { (context as? Activity)?.finish() },
            estadoVpn,
            onReconectar,
            context,
            mensaje ?: "",
            { onActivarDeNuevo { nav.navigate(ActivationDest) { popUpTo(nav.graph.id) { inclusive = true } } } },
            {},
        )
    }
}
