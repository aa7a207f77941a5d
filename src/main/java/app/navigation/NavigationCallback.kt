/*
 * Registers every destination of the app's navigation graph when invoked with a NavGraphBuilder,
 * one composable per `*Dest` type. Startup screens (splash, activation success) move on through
 * `desde`, which pops the screen being left so Back cannot return to it. Most destinations take
 * their content from RouteContent, ComposableRoutes or ContextRoute instances, which `ruta`
 * recasts into the composable content type. Those instances share the nav controller, the device
 * info and the reconnect action. The home is wired inline to HomeRoute under VpnStatusOverlay, and
 * the three account-status destinations draw their screens directly.
 */
package app.navigation

import account.status.UnlinkedScreen
import account.status.VpnStatusOverlay
import account.status.showExpiredService
import account.status.showRevokedCode
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.activation.ActivationSuccessScreen
import app.home.state.HomeRoute
import app.splash.ActivationRoute
import com.dorvivik.core.navigation.ActivationDest
import com.dorvivik.core.navigation.ActivationSuccessDest
import com.dorvivik.core.navigation.AddDeviceDest
import com.dorvivik.core.navigation.CatalogDest
import com.dorvivik.core.navigation.ContentDetailDest
import com.dorvivik.core.navigation.DevicesDest
import com.dorvivik.core.navigation.DiagnosticoDest
import com.dorvivik.core.navigation.DispositivoDesvinculadoDest
import com.dorvivik.core.navigation.EpgDest
import com.dorvivik.core.navigation.HistorialDeVersionesDest
import com.dorvivik.core.navigation.HomeDest
import com.dorvivik.core.navigation.InitialLoadDest
import com.dorvivik.core.navigation.MiCuentaDest
import com.dorvivik.core.navigation.PlayerDest
import com.dorvivik.core.navigation.SearchDest
import com.dorvivik.core.navigation.SessionInvalidDest
import com.dorvivik.core.navigation.SettingsDest
import com.dorvivik.core.navigation.SplashDest
import com.dorvivik.core.navigation.SubscriptionExpiredDest
import com.dorvivik.core.navigation.VerTodosDest
import com.dorvivik.feature.update.UpdateViewModel
import vpn.ConnectionInfo

/**
 * The app's navigation graph, built into the NavHost that starts on the splash: each `*Dest` route
 * drawn by its route content under the VPN status overlay ([onSelect] is the overlay's reconnect
 * action). [onBack] leaves the initial load, [onRetry] starts a new activation from the revoked and
 * unlinked screens, and [message] is the client shown on the expired-service screen.
 */
class NavigationCallback(
    val nav: NavHostController,
    val onBack: () -> Unit,
    val device: ConnectionInfo,
    val onSelect: (String) -> Unit,
    val context: Context,
    val message: String,
    val onRetry: () -> Unit,
    val onDetails: (String) -> Unit,
) : (NavGraphBuilder) -> Unit {

    /**
     * Needed for the function-type casts of onSelect below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(graph: NavGraphBuilder) {
        // The same reconnect action is handed to the overlay and the route classes, which take an
        // (Any?) -> Unit. The generic cast isn't checked at runtime.
        val onAction = onSelect as (Any?) -> Unit
        graph.composable<SplashDest> {
            // The splash's four exits lead to home, activation, activation success and the initial
            // load started on launch (alIniciar). Each goes through desde, so the splash leaves
            // the back stack.
            ActivationRoute(
                { nav.desde(HomeDest) },
                { nav.desde(ActivationDest) },
                { nav.desde(ActivationSuccessDest) },
                { nav.desde(InitialLoadDest(alIniciar = true)) },
                hiltViewModel(),
            )
        }
        // The route instance is built once here, when the graph is built, not on each composition.
        graph.composable<ActivationDest>(content = ruta(RouteContent(onAction, nav)))
        graph.composable<ActivationSuccessDest> {
            // Success continues to the initial load flagged as following an activation
            // (trasActivar), or returns to the activation screen; both pop the success screen.
            ActivationSuccessScreen({ nav.desde(InitialLoadDest(trasActivar = true)) }, { nav.desde(ActivationDest) })
        }
        // The initial load gets onBack, which leaves it.
        graph.composable<InitialLoadDest>(content = ruta(RouteContent(nav, onBack, 2)))
        graph.composable<HomeDest> {
            // The voluntary update's pill: its text on the home's header, OK on it opens its card.
            val actualizacion = hiltViewModel<UpdateViewModel>()
            // collectAsState recomposes the home whenever the pill changes. With no pill, the
            // header text passed below is null.
            val pastilla = actualizacion.pastilla.collectAsState().value
            VpnStatusOverlay(device, onAction) {
                // The three-argument lambda opens the player with the url, content id and episode.
                // Both the account and the second account-style slot open MiCuentaDest.
                HomeRoute(
                    { url, id, episodio -> nav.navigate(PlayerDest(url, contentId = id, episodeId = episodio)) },
                    { acceso -> nav.navigate(if (acceso == 0) EpgDest() else CatalogDest(if (acceso == 1) "vod" else "series")) },
                    // The home calls a film "movie" (its recommended films); the detail knows films as "vod".
                    { tipo, id -> nav.navigate(ContentDetailDest(id, if (tipo == "movie") "vod" else tipo)) },
                    { canal -> nav.navigate(EpgDest(canal)) },
                    { nav.navigate(MiCuentaDest) },
                    { nav.navigate(SettingsDest()) },
                    { nav.navigate(SearchDest()) },
                    null,
                    { nav.navigate(MiCuentaDest) },
                    { nav.navigate(HistorialDeVersionesDest) },
                    pastilla?.text,
                    actualizacion::abrirTarjeta,
                    true,
                )
            }
        }
        // Settings gets the device info and reconnect action through RouteContent.
        graph.composable<SettingsDest>(content = ruta(RouteContent(device, onAction, 0)))
        // Each ComposableRoutes gets the same device, action and controller plus a number that
        // differs per destination, from 0 for the guide to 9 for search.
        graph.composable<EpgDest>(content = ruta(ComposableRoutes(device, onAction, nav, 0)))
        graph.composable<DiagnosticoDest>(content = ruta(ComposableRoutes(device, onAction, nav, 1)))
        graph.composable<DevicesDest>(content = ruta(ComposableRoutes(device, onAction, nav, 2)))
        graph.composable<AddDeviceDest>(content = ruta(ComposableRoutes(device, onAction, nav, 3)))
        // Version history uses the constructor without a number, with the controller before the
        // action.
        graph.composable<HistorialDeVersionesDest>(content = ruta(ComposableRoutes(device, nav, onAction)))
        graph.composable<PlayerDest>(content = ruta(ComposableRoutes(device, onAction, nav, 5)))
        graph.composable<CatalogDest>(content = ruta(ComposableRoutes(device, onAction, nav, 6)))
        graph.composable<VerTodosDest>(content = ruta(ComposableRoutes(device, onAction, nav, 7)))
        graph.composable<ContentDetailDest>(content = ruta(ComposableRoutes(device, onAction, nav, 8)))
        graph.composable<SearchDest>(content = ruta(ComposableRoutes(device, onAction, nav, 9)))
        // The account screen is the only one handed the Context.
        graph.composable<MiCuentaDest>(content = ruta(ContextRoute(device, onAction, context, nav)))
        // Expired service shows the client text; revoked code and unlinked device both start a new
        // activation through onRetry.
        graph.composable<SubscriptionExpiredDest> { showExpiredService(message) }
        graph.composable<SessionInvalidDest> { showRevokedCode(onRetry) }
        graph.composable<DispositivoDesvinculadoDest> { UnlinkedScreen(onRetry) }
    }

    /** A route's content class, in the form the graph composes (its JVM shape is the same). */
    @Suppress("UNCHECKED_CAST")
    private fun ruta(contenido: (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit) =
        contenido as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
}

/** Leaves the splash or a startup screen for [destino], so Back doesn't return to it. */
private fun NavHostController.desde(destino: Any) {
    // With no current entry there is nothing to pop, so it navigates plainly.
    val actual = currentBackStackEntry?.destination?.id ?: return navigate(destino)
    // Pops up to and including the current destination's id, so Back skips the screen just left.
    // For example, leaving the splash for home leaves home alone on the stack.
    navigate(destino) { popUpTo(actual) { inclusive = true } }
}
