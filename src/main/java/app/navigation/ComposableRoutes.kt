package app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorvivik.app.UpdateNoticeCoroutine
import com.dorvivik.core.navigation.CatalogDest
import com.dorvivik.core.navigation.ContentDetailDest
import com.dorvivik.core.navigation.DiagnosticoDest
import com.dorvivik.core.navigation.EpgDest
import com.dorvivik.core.navigation.PlayerDest
import com.dorvivik.core.navigation.VerTodosDest
import com.dorvivik.feature.profile.PrimerDiagnosticoViewModel
import com.dorvivik.feature.update.UpdateViewModel
import content.UpdateScreenContent
import app.ui2.ScreenLambda2
import ui.VpnStatusOverlay
import app.search.SuspendDispatchLambda
import vpn.ConnectionInfo
import vpn.VpnState

// Route content wrapped in the VPN status overlay; caseIndex picks the destination.
class ComposableRoutes(
    val device: ConnectionInfo,
    val onAction: (Any?) -> Unit,
    val host: Any?,
    val caseIndex: Int
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    /**
     * Fixes caseIndex at 4, so host is the NavHostController and the update screen is drawn; the
     * Context branch is never reached through this constructor.
     */
    constructor(device: ConnectionInfo, navController: NavHostController, onAction: (Any?) -> Unit) :
        this(device, onAction, navController, 4)

    /**
     * Every case casts host to the type it needs: NavHostController, or Context in the else
     * branch. A host of another type throws ClassCastException on first composition, not at
     * construction.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        when (caseIndex) {
            0 -> {
                val navController = host as NavHostController
                // The same cast appears in cases 1 and 5 to 8, and it throws unless the entry
                // yields the expected destination type.
                val ruta = r5.c_2.v(entry, EpgDest::class) as EpgDest
                // Every case wraps its screen the same way, with device, onAction, false, 3072 and
                // 4; only the inner key and content differ.
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        386297545,
                        ScreenLambda2(ruta, navController, 16),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            1 -> {
                val navController = host as NavHostController
                val ruta = r5.c_2.v(entry, DiagnosticoDest::class) as DiagnosticoDest
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        2099985574,
                        ScreenLambda2(ruta, navController, 15),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            // ContentDetailNavigator case 1 draws DeviceScreen, and this case reads no route
            // arguments from entry.
            2 -> {
                val navController = host as NavHostController
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        -1623752379,
                        ContentDetailNavigator(navController, 1),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            // ContentDetailNavigator case 0 draws PairingScreen, and this case reads no route
            // arguments from entry.
            3 -> {
                val navController = host as NavHostController
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        -1052523036,
                        ContentDetailNavigator(navController, 0),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            4 -> {
                // Resolves the update and first-diagnostic view models and starts their effects.
                val navController = host as NavHostController
                // These replaceable groups must close in reverse order, and the same keys are
                // reused for the second lookup below.
                composer.startReplaceableGroup(1890788296)
                // A missing owner throws IllegalStateException instead of continuing with null.
                val owner = t3.a_2.a(composer)
                    ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                val factory = v4.r_2.w(owner, composer)
                composer.startReplaceableGroup(1729797275)
                // Owners that supply defaults pass their default CreationExtras; any other owner
                // gets CreationExtras.Empty.
                val updateViewModel = s6.c_2.r(
                    UpdateViewModel::class.java,
                    owner,
                    factory,
                    if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty,
                    composer
                ) as UpdateViewModel
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                val pending = t4.a_2.q(updateViewModel.pastilla, composer)
                val state = t4.a_2.q(updateViewModel.tarjeta, composer)
                // Only the exact Connected state counts, so every other VpnState gives false.
                val flag = device.state == VpnState.Connected
                // Whenever pending holds any non-null value, show is true.
                val show = pending.value != null
                // `or` rather than `||` runs all three changed calls on every composition, because
                // each call records its input in its own slot and short-circuiting would shift
                // later reads.
                val dirty = composer.changed(pending) or composer.changedInstance(updateViewModel) or
                        composer.changed(flag)
                var navigator = composer.rememberedValue()
                // The remembered UpdateNoticeCoroutine is rebuilt only on first composition or
                // when pending, the view model instance or flag changed.
                if (dirty || navigator === Composer.Empty) {
                    navigator = UpdateNoticeCoroutine(updateViewModel, flag, pending, null, 2)
                    composer.updateRememberedValue(navigator)
                }
                k0.k0_2.e(show, flag, navigator as Function2<Any?, Any?, Any?>, composer)
                composer.startReplaceableGroup(1890788296)
                val owner1 = t3.a_2.a(composer)
                    ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                val factory1 = v4.r_2.w(owner1, composer)
                composer.startReplaceableGroup(1729797275)
                val viewModel = s6.c_2.r(
                    PrimerDiagnosticoViewModel::class.java,
                    owner1,
                    factory1,
                    if (owner1 is HasDefaultViewModelProviderFactory) owner1.defaultViewModelCreationExtras else CreationExtras.Empty,
                    composer
                ) as PrimerDiagnosticoViewModel
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                // When viewModel, state or navController changes, the remembered
                // SuspendDispatchLambda is replaced.
                val dirty1 = composer.changedInstance(viewModel) or composer.changed(state) or
                        composer.changedInstance(navController)
                var navigator1 = composer.rememberedValue()
                if (dirty1 || navigator1 === Composer.Empty) {
                    navigator1 = SuspendDispatchLambda(
                        viewModel,
                        navController,
                        state,
                        null,
                        19
                    )
                    composer.updateRememberedValue(navigator1)
                }
                k0.k0_2.f(
                    Unit,
                    composer,
                    navigator1 as Function2<Any?, Any?, Any?>
                )
                // The update screen receives pending and state, the same State objects read above.
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        -1923541528,
                        UpdateScreenContent(updateViewModel, navController, pending, state, 5),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            5 -> {
                val navController = host as NavHostController
                val ruta = r5.c_2.v(entry, PlayerDest::class) as PlayerDest
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        -1352312185,
                        ScreenLambda2(ruta, navController, 12),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            6 -> {
                val navController = host as NavHostController
                val ruta = r5.c_2.v(entry, CatalogDest::class) as CatalogDest
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        -781082842,
                        ScreenLambda2(ruta, navController, 17),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            7 -> {
                val navController = host as NavHostController
                val ruta = r5.c_2.v(entry, VerTodosDest::class) as VerTodosDest
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        -209853499,
                        ScreenLambda2(ruta, navController, 13),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            8 -> {
                val navController = host as NavHostController
                val ruta = r5.c_2.v(entry, ContentDetailDest::class) as ContentDetailDest
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        361375844,
                        ScreenLambda2(ruta, navController, 14),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            // ContentDetailNavigator case 2 draws SearchScreen, and this case reads no route
            // arguments from entry.
            9 -> {
                val navController = host as NavHostController
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        932605187,
                        ContentDetailNavigator(navController, 2),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }

            else -> {
                // Only this branch expects a Context host.
                val context = host as Context
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    s0.i_2.d(
                        1528756231,
                        androidx.media3.ui.compose.state.a_2(context, 18),
                        composer
                    ),
                    composer,
                    3072,
                    4
                )
            }
        }
    }
}
