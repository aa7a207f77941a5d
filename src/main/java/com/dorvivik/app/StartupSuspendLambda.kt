/*
 * Holds several coroutine bodies in one class, selected by caseId, each casting receiver to the
 * type it needs. Most cases call one method on the receiver and return Unit; case 6 instead
 * returns what hayActualizacionEnCurso() gives, and any id other than 0 to 8 clears a
 * MutableState<String>.
 */
package com.dorvivik.app

import androidx.compose.runtime.MutableState
import com.dorvivik.core.navigation.ActivationDest
import com.dorvivik.core.navigation.ActivationSuccessDest
import com.dorvivik.core.navigation.InitialLoadDest
import com.dorvivik.core.navigation.SplashDest
import com.dorvivik.core.network.update.TipoDeEsteAparato
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.profile.DevicesViewModel
import com.dorvivik.feature.profile.PrimerDiagnosticoViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import kotlinx.coroutines.CoroutineScope
import okio.blackholeSink
import okio.buffer
import app.classification.CompletionState
import app.classification.SyncManager
import java.io.IOException

/**
 * Coroutine bodies launched from several places; [caseId] picks which one runs
 * against [receiver].
 */
class StartupSuspendLambda(
    val receiver: Any?,
    val caseId: Int,
) : suspend (CoroutineScope) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? = when (caseId) {
        0 -> {
            TipoDeEsteAparato.mandarElPerfilSiToca(receiver as DorviVikApp)
            Unit
        }
        1 -> {
            (receiver as CatalogViewModel).refrescarSinSaltos()
            Unit
        }
        2 -> {
            val viewModel = receiver as LiveTvViewModel
            viewModel.salirDeVlc()
            // salirDeVlc is called first, so the retry only starts after it returns.
            viewModel.retryCurrentChannel()
            Unit
        }
        3 -> {
            (receiver as k0.j1_2).h(0)
            Unit
        }
        4 -> {
            // Trims the cache and rewrites its journal once enough operations piled up.
            val cache = receiver as l5.d_2
            // All checks and writes happen under the cache's own lock, and nothing happens unless
            // o is true and p is false. An IOException from O() only sets q, and the second step
            // still runs. Y() is called once l reaches 2000; for example, l = 1999 skips it. If
            // that step fails, r is set and m is replaced by a buffered okio blackhole sink, which
            // discards everything later written to it.
            synchronized(cache) {
                if (cache.o && !cache.p) {
                    try {
                        cache.O()
                    } catch (e: IOException) {
                        cache.q = true
                    }
                    try {
                        if (cache.l >= 2000) {
                            cache.Y()
                        }
                    } catch (e: IOException) {
                        cache.r = true
                        cache.m = blackholeSink().buffer()
                    }
                }
            }
            Unit
        }
        5 -> {
            (receiver as DevicesViewModel).alMostrarse()
            Unit
        }
        6 -> (receiver as PrimerDiagnosticoViewModel).sincronizacion.hayActualizacionEnCurso()
        7 -> {
            (receiver as InitialLoadViewModel).startPreload()
            Unit
        }
        8 -> {
            // Back to the splash screen while the initial sync has not finished.
            val navController = receiver as w3.z_2
            val destination = navController.b.h()
            // A null destination means nothing is done; otherwise navigation to SplashDest happens
            // only while SyncManager is neither HECHA nor cancelled and x(...) is false for all
            // four listed destination classes.
            if (destination != null) {
                if (SyncManager.state.value != CompletionState.HECHA && !SyncManager.cancelled) {
                    if (!s.a_2.x(destination, SplashDest::class) && !s.a_2.x(destination, InitialLoadDest::class) && !s.a_2.x(destination, ActivationDest::class) && !s.a_2.x(destination, ActivationSuccessDest::class)) {
                        navController.a(SplashDest, x3.q_2(26))
                    }
                }
            }
            Unit
        }
        else -> {
            (receiver as MutableState<String>).value = ""
            Unit
        }
    }
}
