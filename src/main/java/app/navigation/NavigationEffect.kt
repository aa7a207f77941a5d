/*
 * Runs as a suspend block that navigates to one of three destinations chosen by branch: 0 picks
 * SubscriptionExpiredDest, 1 picks SessionInvalidDest, and any other value picks
 * DispositivoDesvinculadoDest. When handled is true it always navigates with single-top launch.
 * When it is false it goes through navigateIfPossible, which may skip the navigation.
 */
package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import com.dorvivik.core.navigation.DispositivoDesvinculadoDest
import com.dorvivik.core.navigation.SessionInvalidDest
import com.dorvivik.core.navigation.SubscriptionExpiredDest
import kotlinx.coroutines.CoroutineScope

internal class NavigationEffect(
    private val branch: Int,
    private val handled: Boolean,
    private val navController: NavController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (branch) {
            0 ->
                if (handled) {
                    navController.navigate(SubscriptionExpiredDest) {
                        // launchSingleTop keeps repeated calls from stacking a second copy of the
                        // destination when it is already on top of the back stack.
                        launchSingleTop = true
                    }
                } else {
                    navController.navigateIfPossible(SubscriptionExpiredDest)
                }

            1 ->
                if (handled) {
                    navController.navigate(SessionInvalidDest) {
                        launchSingleTop = true
                    }
                } else {
                    navController.navigateIfPossible(SessionInvalidDest)
                }

            else ->
                if (handled) {
                    navController.navigate(DispositivoDesvinculadoDest) {
                        launchSingleTop = true
                    }
                } else {
                    navController.navigateIfPossible(DispositivoDesvinculadoDest)
                }
        }
    }
}

/** Navigates to [route] once the graph is set, unless that route is already showing. */
internal fun NavController.navigateIfPossible(route: Any) {
    // A null currentDestination makes the call a silent no-op, so the navigation is dropped, not
    // queued for later.
    val actual = currentDestination ?: return
    // Only route classes are compared, not values, so a showing destination of the same type with
    // different arguments still blocks navigation.
    if (!actual.hasRoute(route::class)) navigate(route)
}
