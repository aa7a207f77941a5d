package ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.log.ActivationScreen
import com.dorvivik.app.componer
import vpn.ConnectionInfo

/**
 * The VPN status overlay over a route's [content], in the compiled form (with the composer) that
 * the route classes call; it is account.status.VpnStatusOverlay.
 */
@Suppress("UNCHECKED_CAST")
fun VpnStatusOverlay(
    vpnState: ConnectionInfo,
    onReconnect: Function1<*, *>,
    isPlayerActive: Boolean,
    content: Any,
    composer: Composer,
    changed: Int,
    default: Int,
) = composer.componer {
    account.status.VpnStatusOverlay(vpnState, onReconnect as (Boolean) -> Unit, isPlayerActive, content as @Composable () -> Unit)
}

/** The activation screen, in the compiled form RouteContent calls; [onActivated] follows a good code. */
fun ActivationRoute(onActivated: () -> Unit, composer: Composer, changed: Int) =
    composer.componer { ActivationScreen(onActivated) }
