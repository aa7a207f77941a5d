/*
 * Draws the content for one navigation destination, always inside VpnStatusOverlay with the same
 * device and onAction, so every destination shares the VPN status layer. caseIndex is fixed at
 * construction and picks the destination on each call. Most cases decode a typed route from the
 * back stack entry with toRoute and hand it, with the NavHostController, to ScreenLambda2 under
 * its own case number. Cases 2, 3 and 9 delegate to ContentDetailNavigator cases 1, 0 and 2. Case
 * 4 also resolves two Hilt view models, collects their state and launches two remembered
 * coroutines before drawing.
 */
package app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import com.dorvivik.app.componer
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.internal.composableLambda
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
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
     * Builds the case 4 route (update screen) from a NavHostController. That route is the only one
     * whose wiring needs the extra view models and effects.
     */
    constructor(device: ConnectionInfo, navController: NavHostController, onAction: (Any?) -> Unit) :
        this(device, onAction, navController, 4)

    /**
     * host must be a NavHostController for cases 0 to 9 and a Context otherwise, or the cast
     * throws ClassCastException. The scope and changed arguments are never read.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        when (caseIndex) {
            0 -> {
                val navController = host as NavHostController
                // toRoute rebuilds the EpgDest arguments from the entry, so the entry must belong
                // to an EpgDest destination.
                val ruta = entry.toRoute<EpgDest>()
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        386297545,
                        true,
                        ScreenLambda2(ruta, navController, 16),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            1 -> {
                val navController = host as NavHostController
                // Same shape as case 0 but decodes DiagnosticoDest; ScreenLambda2 receives case
                // number 15 instead of 16.
                val ruta = entry.toRoute<DiagnosticoDest>()
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        2099985574,
                        true,
                        ScreenLambda2(ruta, navController, 15),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            // No route is decoded here; ContentDetailNavigator case 1 draws the device list with
            // navigation callbacks built from navController alone.
            2 -> {
                val navController = host as NavHostController
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        -1623752379,
                        true,
                        ContentDetailNavigator(navController, 1),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            // ContentDetailNavigator case 0 draws the pairing screen; like case 2, it needs only
            // the controller.
            3 -> {
                val navController = host as NavHostController
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        -1052523036,
                        true,
                        ContentDetailNavigator(navController, 0),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            4 -> {
                // Resolves the update and first-diagnostic view models and starts their effects.
                val navController = host as NavHostController
                // updateViewModel and the two collected states below are passed both to the
                // effects and to UpdateScreenContent, so the effects and the screen read the same
                // objects.
                val updateViewModel = composer.componer { hiltViewModel<UpdateViewModel>() }
                // pending holds the value of pastilla; a non-null value means a notice is waiting.
                val pending = composer.componer { updateViewModel.pastilla.collectAsState() }
                // state is the State holder of the manager's faseDescarga. The effect and the
                // screen both read it.
                val state = composer.componer { updateViewModel.manager.faseDescarga.collectAsState() }
                // Both values are recomputed on every call. For example, if device.state becomes
                // VpnState.Connected, flag turns true, and if pending.value goes from null to an
                // object, show turns true.
                val flag = device.state == VpnState.Connected
                val show = pending.value != null
                // Uses non-short-circuit or, so all three changed checks run and record their
                // values on every composition; with || a true first check would skip the later
                // slots.
                val dirty = composer.changed(pending) or composer.changedInstance(updateViewModel) or
                        composer.changed(flag)
                var navigator = composer.rememberedValue()
                // rememberedValue returns Composer.Empty on first composition, so the coroutine is
                // built then and again whenever one of the inputs changed. Otherwise the stored
                // instance is reused.
                if (dirty || navigator === Composer.Empty) {
                    navigator = UpdateNoticeCoroutine(updateViewModel, flag, pending, null, 2)
                    composer.updateRememberedValue(navigator)
                }
                // The keys are show and flag, and navigator is the block. The effect is cancelled
                // and relaunched only when one of the keys changes. A navigator rebuilt because
                // updateViewModel changed runs only at the next key change.
                composer.componer { LaunchedEffect(show, flag, navigator as suspend CoroutineScope.() -> Unit) }
                val viewModel = composer.componer { hiltViewModel<PrimerDiagnosticoViewModel>() }
                // changed(state) compares the State holder, not its current value, so a new
                // download phase alone does not rebuild navigator1.
                val dirty1 = composer.changedInstance(viewModel) or composer.changed(state) or
                        composer.changedInstance(navController)
                var navigator1 = composer.rememberedValue()
                // The remembered slots are positional: this second rememberedValue must keep its
                // place after the first, or the two coroutines would swap slots.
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
                // Keyed on Unit, so the coroutine starts once when this content enters composition
                // and runs until it leaves. A navigator1 rebuilt later is not launched.
                composer.componer { LaunchedEffect(Unit, navigator1 as suspend CoroutineScope.() -> Unit) }
                // UpdateScreenContent receives the same pending and state holders the effects
                // watch, so the screen and effects stay in step.
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        -1923541528,
                        true,
                        UpdateScreenContent(updateViewModel, navController, pending, state, 5),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            5 -> {
                val navController = host as NavHostController
                // PlayerDest carries the playback arguments that PlayerNavigator fills in;
                // ScreenLambda2 case 12 receives them.
                val ruta = entry.toRoute<PlayerDest>()
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        -1352312185,
                        true,
                        ScreenLambda2(ruta, navController, 12),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            6 -> {
                val navController = host as NavHostController
                // CatalogDest is decoded here and drawn through ScreenLambda2 case 17.
                val ruta = entry.toRoute<CatalogDest>()
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        -781082842,
                        true,
                        ScreenLambda2(ruta, navController, 17),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            7 -> {
                val navController = host as NavHostController
                // VerTodosDest is drawn through ScreenLambda2 case 13.
                val ruta = entry.toRoute<VerTodosDest>()
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        -209853499,
                        true,
                        ScreenLambda2(ruta, navController, 13),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            8 -> {
                val navController = host as NavHostController
                // ContentDetailDest holds the Int and String that ContentDetailNavigator and
                // DestNavigator navigate with.
                val ruta = entry.toRoute<ContentDetailDest>()
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        361375844,
                        true,
                        ScreenLambda2(ruta, navController, 14),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            // ContentDetailNavigator case 2 draws the search screen and wires its two result
            // callbacks.
            9 -> {
                val navController = host as NavHostController
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        932605187,
                        true,
                        ContentDetailNavigator(navController, 2),
                    ),
                    composer,
                    3072,
                    4
                )
            }

            else -> {
                // Only this branch treats host as a Context, so it needs the primary constructor
                // with a Context host.
                val context = host as Context
                VpnStatusOverlay(
                    device,
                    onAction,
                    false,
                    composableLambda(
                        composer,
                        1528756231,
                        true,
                        // The account screen, as ContextRoute draws it; the navigation graph builds
                        // no such case, and this form has no navigator to hand it.
                        ScreenLambda2(context, null, 18),
                    ),
                    composer,
                    3072,
                    4
                )
            }
        }
    }
}
