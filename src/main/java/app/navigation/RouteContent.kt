/*
 * Draws one of three destinations chosen by caseIndex, with host and callback reinterpreted per
 * case. Case 0 expects a ConnectionInfo and a one-value action. Case 1 expects a NavHostController
 * and a one-value action. Any other case expects a NavHostController and a no-argument back
 * callback. Only case 0 is wrapped in VpnStatusOverlay; the activation and initial-load screens
 * are drawn bare.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.dorvivik.core.navigation.InitialLoadDest
import com.dorvivik.core.navigation.SettingsDest
import app.settings.SettingsScreen
import com.dorvivik.app.componer
import app.catalog.sync.InitialLoadScreen
import ui.ActivationRoute
import ui.VpnStatusOverlay
import vpn.ConnectionInfo

class RouteContent(
    val host: Any?,
    val callback: Function<*>,
    val caseIndex: Int
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    /**
     * The parameters are reordered into the primary constructor: navController becomes host and
     * onAction becomes callback, giving case 1.
     */
    constructor(onAction: (Any?) -> Unit, navController: NavHostController) : this(navController, onAction, 1)

    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        when (caseIndex) {
            0 -> {
                val device = host as ConnectionInfo
                val onAction = callback as (Any?) -> Unit
                // apartado is read once per call and captured by a fresh lambda, so SettingsScreen
                // always sees the current route argument.
                val apartado = (entry.toRoute<SettingsDest>()).apartado
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        -481293693,
                        true,
                        { c: Composer, _: Int -> c.componer { SettingsScreen(apartado) } },
                    ),
                    composer,
                    3072,
                    4
                )
            }

            1 -> {
                val onAction = callback as (Any?) -> Unit
                val navController = host as NavHostController
                // The ClosureHolder is rebuilt when either the action or the controller changes.
                // Otherwise ActivationRoute receives the same instance.
                val dirty = composer.changed(onAction) or composer.changedInstance(navController)
                var state = composer.rememberedValue()
                if (dirty || state === Composer.Empty) {
                    state = ClosureHolder(onAction, navController, 0)
                    composer.updateRememberedValue(state)
                }
                ActivationRoute(state as () -> Unit, composer, 0)
            }

            else -> {
                val navController = host as NavHostController
                val onBack = callback as () -> Unit
                // trasActivar is passed to InitialLoadScreen as its destination argument.
                val destino = (entry.toRoute<InitialLoadDest>()).trasActivar
                val dirty = composer.changedInstance(navController)
                var state = composer.rememberedValue()
                if (dirty || state === Composer.Empty) {
                    // Only this first callback is remembered. The third argument of
                    // InitialLoadScreen is built anew on every call.
                    state = w3.l_2(navController, 3)
                    composer.updateRememberedValue(state)
                }
                InitialLoadScreen(
                    state as () -> Unit,
                    onBack,
                    w3.l_2(navController, 22),
                    destino,
                    null,
                    composer,
                    0
                )
            }
        }
    }
}
