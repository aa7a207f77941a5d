/*
 * Draws a single destination inside VpnStatusOverlay, like the routes in ComposableRoutes. It
 * always gives ScreenLambda2 case 18 both the Context and the NavHostController.
 */
package app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui2.ScreenLambda2
import ui.VpnStatusOverlay
import vpn.ConnectionInfo

class ContextRoute(
    val device: ConnectionInfo,
    val onAction: (Any?) -> Unit,
    val context: Context,
    val navController: NavHostController
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        // Unlike the Context branch of ComposableRoutes, this call passes a real controller as the
        // second argument.
        VpnStatusOverlay(
            device,
            onAction,
            false,
            composableLambda(
                composer,
                957526888,
                true,
                ScreenLambda2(context, navController, 18),
            ),
            composer,
            3072,
            4
        )
    }
}
