/*
 * One function object stands for many small callbacks, with the behavior chosen by caseIndex.
 * receiver and captured are fixed when it is created, and arg is supplied on each call. Every case
 * casts these three to the types it expects, so a caseIndex paired with values of other types
 * throws ClassCastException. Several cases write a state holder's value and then act on the new
 * value, so that order matters. Some return Unit, some return whatever the called helper returns,
 * and cases 23 and 28 return disposable objects that keep what they need to undo their
 * registration.
 */
package androidx.media3.ui.compose

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.room.z0_2
import app.compose.core.x_2
import app.compose.core.y_2
import c0.n_2
import app.catalog.CatalogIndexRepository
import app.catalog.CatalogRow
import app.catalog.CatalogUiState
import app.catalog.ItemGetter
import catalog.ListItemContent
import com.dorvivik.core.network.cache.CacheProgressEntity
import com.dorvivik.core.network.cache.CatalogCacheDao_Impl
import com.dorvivik.core.network.cache.ContinueListDao_Impl
import com.dorvivik.core.network.cache.ContinueListEntity
import com.dorvivik.core.network.cache.PlaybackEnginePrefEntity
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.cache.WatchHistoryDao_Impl
import com.dorvivik.core.network.cache.WatchHistoryEntity
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.seguridad.RetoDelPanel
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.feature.activation.ActivationSuccessViewModel
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.home.settings.ConfiguracionViewModel
import com.dorvivik.feature.player.PlayerViewModel
import com.dorvivik.feature.update.ApkUpdateManager
import com.google.common.util.concurrent.u_2
import home.ScreenSection
import k0.c1_2
import k0.d1_2
import k0.i0_2
import k0.j1_2
import k0.v2_2
import app.livetv.LiveTvState
import livetv.LiveTvUiState
import org.json.JSONObject
import app.player.CuesListener
import app.player.DisposableAction
import app.player.LifecycleObserver
import session.AppSessionTracker
import settings.KeyboardKey
import app.ui4.KeyboardLayout2
import settings.SessionExceptions
import app.search.SuspendDispatchLambda
import tracking.ScreenChangeListener
import app.navigation.ScreenTrackingDisposable
import u0.t_2
import w3.d0_2
import w3.n0_2
import w3.w_2
import x.g

class CapturedLambda(val receiver: Any?, val captured: Any?, val caseIndex: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (caseIndex) {
        0 -> PlayerSurfaceKt.a(receiver as (Any?) -> Any?, captured as o8.a_2, arg as q.i_2)
        1 -> {
            val suspendBinding = receiver as b9.c_2
            val callback = captured as u_2
            // Cancels any pending run of the captured callback through removeCallbacks.
            suspendBinding.e.removeCallbacks(callback)
            Unit
        }
        // Cases 2 to 7 and 9 forward receiver, captured and arg to a DAO helper and return its
        // result unchanged; only case 4 takes a String as receiver.
        2 -> CatalogCacheDao_Impl.insertVodsLambda(receiver as CatalogCacheDao_Impl, captured as Array<VodCacheEntity>, arg as m4.a_2)
        3 -> CatalogCacheDao_Impl.insertProgressLambda(receiver as CatalogCacheDao_Impl, captured as CacheProgressEntity, arg as m4.a_2)
        4 -> CatalogCacheDao_Impl.queryLambda(receiver as String, captured as z0_2, arg as m4.a_2)
        5 -> CatalogCacheDao_Impl.insertEnginePrefLambda(receiver as CatalogCacheDao_Impl, captured as PlaybackEnginePrefEntity, arg as m4.a_2)
        6 -> CatalogCacheDao_Impl.insertSeriesLambda(receiver as CatalogCacheDao_Impl, captured as Array<SeriesCacheEntity>, arg as m4.a_2)
        7 -> ContinueListDao_Impl.insertContinueLambda(receiver as ContinueListDao_Impl, captured as ContinueListEntity, arg as m4.a_2)
        8 -> SeriesConNovedades.readEntryLambda(receiver as SeriesConNovedades, captured as JSONObject, arg as String)
        9 -> WatchHistoryDao_Impl.insertHistoryLambda(receiver as WatchHistoryDao_Impl, captured as WatchHistoryEntity, arg as m4.a_2)
        10 -> RetoDelPanel.solveChallengeLambda(receiver as RetoDelPanel, captured as String, arg as Int?)
        11 -> SalidaDeActualizaciones.networkCheckLambda(receiver as SalidaDeActualizaciones, captured as ConnectivityManager, arg as Network)
        12 -> UpdateDownloader.downloadLambda(receiver as UpdateDownloader, captured as ApkInfo, arg as SalidaDeActualizaciones.Camino)
        13 -> {
            val viewModel = receiver as ActivationSuccessViewModel
            val vpnRequestOpen = captured as d1_2<Any?>
            val result = arg as f.a_2
            // The request flag is cleared before the result is checked, so it resets even when
            // permission is refused; only RESULT_OK calls onVpnPermissionGranted.
            vpnRequestOpen.value = false
            if (result.d == android.app.Activity.RESULT_OK) viewModel.onVpnPermissionGranted()
            Unit
        }
        14 -> {
            val viewModel = receiver as CatalogViewModel
            val uiState = captured as d1_2<*>
            val row = arg as CatalogRow
            // Positions are read from the holder when the call happens, not when the object is
            // created, so the latest positions are passed.
            viewModel.posicion(row, (uiState.value as CatalogUiState).positions)
        }
        15 -> {
            val onImeVisibleChanged = receiver as (Any?) -> Any?
            val imeVisible = captured as d1_2<Any?>
            val signal = arg as x_2
            val booleanSignal = signal as y_2
            // The holder is written before the callback runs, so anything reading it inside the
            // callback sees the new visibility.
            imeVisible.value = booleanSignal.b()
            onImeVisibleChanged(booleanSignal.b())
            Unit
        }
        // Passes the captured string and the int argument straight to the repository's failure
        // reporter.
        16 -> (receiver as CatalogIndexRepository).failureReporter.falla(captured as String, arg as Int)
        17 -> {
            val uiState = receiver as LiveTvUiState
            val selected = captured as LiveTvState
            val scope = arg as g
            val tabs = uiState.tabs
            val keyFactory = a9.u_2(12)
            val size = tabs.size
            val key = n_2(keyFactory, tabs, 9)
            val contentType = ItemGetter(4, tabs)
            val content = ListItemContent(tabs, selected, 1)
            // tabs.size is the item count, and the key, content-type and content objects are all
            // built over the same tabs list, so each index refers to the same tab in all of them.
            scope.o(size, key, contentType, s0.c_2(-1091073711, content, true))
            Unit
        }
        18 -> {
            val playerState = receiver as d1_2<*>
            val useExternalPlayer = captured as v2_2<*>
            val playerView = arg as PlayerView
            // A null value in the holder leaves the view without a player.
            playerView.player = playerState.value as ExoPlayer?
            playerView.resizeMode = if (!(useExternalPlayer.value as Boolean)) AspectRatioFrameLayout.RESIZE_MODE_FIT else AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            Unit
        }
        19 -> {
            val sectionPositions = receiver as t_2<Any?, Any?>
            val indexState = captured as c1_2
            val value = arg as Int
            // This case always stores the value under FRANJA before forwarding it to the index
            // state.
            sectionPositions.put(ScreenSection.FRANJA, value)
            (indexState as j1_2).h(value)
            Unit
        }
        20 -> {
            val sectionPositions = receiver as t_2<Any?, Any?>
            val section = captured as ScreenSection
            val coordinates = arg as t1.l_2
            val parent = coordinates.v()
            // Vertical offset of the node inside its parent, stored in the low 32 bits
            val offset = if (parent != null) parent.E(coordinates, 0L) else 0L
            // The low 32 bits hold Float bits, and toInt truncates, so an offset of 120.7f is
            // stored as 120; with no parent the offset is 0L, which stores 0.
            sectionPositions.put(section, Float.fromBits((offset and 0xffffffffL).toInt()).toInt())
            Unit
        }
        21 -> {
            val viewModel = receiver as ConfiguracionViewModel
            val query = captured as d1_2<Any?>
            val opcion = arg as KeyboardKey
            // Applies the pressed key to the current query, passing 40 as the third argument, and
            // stores the result before the search so buscarCiudad gets the updated text.
            query.value = KeyboardLayout2.applyKey(query.value as String, opcion, 40)
            viewModel.buscarCiudad(query.value as String)
            Unit
        }
        22 -> {
            val lifecycleOwner = receiver as androidx.lifecycle.v_2
            val viewModel = captured as PlayerViewModel
            val observer = LifecycleObserver(viewModel, 0)
            // The observer is added to the owner's lifecycle before the returned object is built
            // with the same owner and observer.
            lifecycleOwner.f().a(observer)
            c0.r_2(lifecycleOwner, observer, 4)
        }
        23 -> {
            val player: Player? = receiver as ExoPlayer?
            val showSubtitles = captured as d1_2<*>
            val listener = CuesListener(showSubtitles)
            // The listener is added only when a player exists, but the disposable is created
            // either way and is given the possibly null player.
            player?.addListener(listener)
            DisposableAction(player, listener, showSubtitles, 0)
        }
        24 -> {
            val updateManager = receiver as ApkUpdateManager
            val info = captured as ApkInfo
            val error = arg as Throwable?
            val startedAt = updateManager.downloadStartMark
            // Reports only when an error arrived and a start mark was recorded; the mark is zeroed
            // first, so a second call for the same download reports nothing.
            if (error != null && startedAt > 0L) {
                updateManager.downloadStartMark = 0L
                // Falls back to "cancelada" when no last result is stored.
                updateManager.reportDownload(info, "cancelado", updateManager.lastResult ?: "cancelada", null, startedAt)
            }
            val step = AppSessionTracker.currentStep
            // The step resets to "nada" only when the value derived from the current step equals
            // "descarga".
            if (x8.n_2.l0(step, ':', step) == "descarga") AppSessionTracker.reportStep("nada", null)
            Unit
        }
        25 -> {
            val mereceClave = receiver as w3.u_2
            val navController = (captured as w3.z_2).b
            val options = arg as d0_2
            val builder = options.a
            // Both builder fields are reset to 0 on every call, whatever the destination kind.
            builder.e = 0
            builder.f = 0
            // Only w_2 destinations can get the pop-up; any other kind keeps just the builder
            // resets.
            if (mereceClave is w_2) {
                var inCurrentHierarchy = false
                for (node in AppSessionTracker.aplicarUmbral(mereceClave)) {
                    // Checks each node of the hierarchy against the current destination's f,
                    // calling h() again on every pass and stopping at the first match.
                    val current = navController.h()
                    if (node == current?.f) {
                        inCurrentHierarchy = true
                        break
                    }
                }
                // Pop up to the graph's start destination, keeping its saved state
                if (!inCurrentHierarchy) {
                    options.d = (w8.j_2.v(w8.j_2.t(navController.i(), o7.a_2(23))) as w3.u_2).e.b
                    options.e = false
                    val popUpTo = n0_2()
                    popUpTo.b = true
                    options.e = popUpTo.a
                    options.f = popUpTo.b
                }
            }
            Unit
        }
        26 -> c0.r_2(receiver as v2_2<*>, captured as x3.i_2, 14)
        27 -> {
            val h = receiver as w3.z_2
            val owner = captured as androidx.lifecycle.v_2
            val s = h.b
            val observer = s.r
            // The observer moves only when the owner changes; it is removed from the old owner
            // first, so it never stays on two lifecycles, and the same owner makes this a no-op.
            if (owner != s.n) {
                s.n?.f()?.g(observer)
                s.n = owner
                owner.f().a(observer)
            }
            x3.v_2()
        }
        28 -> {
            val h = receiver as w3.z_2
            val context = captured as Context
            val effect = arg as i0_2
            val count = kotlin.jvm.internal.w_2(0)
            val last = kotlin.jvm.internal.v_2()
            val listener = ScreenChangeListener(count, last, effect, context)
            val navController = h.b
            // The listener and the returned disposable share the same count and last objects, so
            // both see the state the listener updates.
            navController.p.add(listener)
            val backStack = navController.f
            // Report the current destination right away, as adding a listener does
            if (!backStack.isEmpty()) {
                val entry = backStack.last() as w3.j_2
                val controller = navController.a_3
                val destination = entry.e
                entry.k.a()
                // With an empty back stack nothing is reported until the next change reaches the
                // listener.
                listener.a(controller, destination)
            }
            ScreenTrackingDisposable(h, listener, count, last)
        }
        else -> {
            val repo = receiver as AvisosRepository?
            val scope = captured as a9.d0_2
            val incidencia = arg as IncidenciaDeError
            if (repo != null) {
                // The flag is set before the launch, so incidents that arrive while it is set
                // start no second report; a null repository ignores the incident.
                if (!SessionExceptions.reportingError) {
                    SessionExceptions.reportingError = true
                    a9.h0_2.o(scope, null, SuspendDispatchLambda(repo, incidencia, null, 20), 3)
                }
            }
            Unit
        }
    }
}
