/*
 * Packs many small deferred actions into one Function0 type. Each instance holds two captured
 * values and an integer kind, and invoke casts those values to the types that kind expects before
 * running one action. The actions include calling a captured callback, calling a view model
 * method, writing Compose state, building a serializer descriptor, bringing a WireGuard tunnel
 * down, trimming a back stack under a lock, or recoloring the system bars. Kinds 0, 19, 20 and 24
 * return their expression's value, and every other branch returns Unit. Only the call sites keep
 * kind and types matched; a mismatch throws ClassCastException when invoke runs, not when the
 * object is built.
 */
package com.dorvivik.core.network.cargador

import android.app.Activity
import android.os.Build
import android.view.View

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.dorvivik.core.network.panel.avisos.AlcanceDeSerie
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.MotivoDeAviso
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.core.network.weather.GeocodeResult
import com.dorvivik.feature.catalog.VerTodosViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.profile.DevicesViewModel
import com.dorvivik.feature.profile.MiCuentaViewModel
import com.dorvivik.feature.update.ApkUpdateManager
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.UpdateViewModel
import com.wireguard.android.backend.Tunnel

import account.EstadoDeConexion
import app.account.ui.SwitchLambda
import activation.CharKey
import catalog.AvisoAction
import app.catalog.CatalogFilter
import app.catalog.sync.InitialLoadState
import loading.reportLoadError
import tunnel.TunnelMonitor
import search.CombineTransform
import app.search.SearchScope
import search.SearchUiState
import app.settings.Option
import ui.MenuAction
import app.ui4.PendingResultGate
import app.ui4.SideMenuItem
import app.log.ActivationScreens
import app.update.ConfirmationIntentAction
import app.update.TapEvent
import app.vpn2.TunnelController

import d8.c0_2

import e3.a1_2
import e3.x0_2
import e3.y0_2

import m9.k_2

import o9.b1_2
import o9.w0_2
import o9.w_2
import o9.x_2

import v4.r_2

import w3.j_2
import w3.m_2

import x3.o_2

/** Deferred action; [kind] selects what is done with [target] and [payload]. */
class CargadorActionFunction(val target: Any?, val payload: Any?, val kind: Int) :
    Function0<Any?> {

    /**
     * Builds kind 20 with the serializer as target and the name as payload, which is the order
     * that branch's casts read.
     */
    constructor(serialName: String, serializer: w0_2) : this(serializer, serialName, 20)

    /**
     * Builds kind 22 with the state as target and the entry as payload, as that branch expects.
     */
    constructor(state: m_2, entry: j_2, flag: Boolean) : this(state, entry, 22)

    /**
     * Casts to function types and to MutableState<Boolean> are unchecked because generics are
     * erased, so a wrong element type slips past the cast and fails only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Any kind outside 0 to 28 falls to the else branch, which casts target to View.
        return when (kind) {
            0 -> Cargadores.leerSemilla(target as Cargadores, payload as String)
            1 -> {
                (target as (Any?) -> Any?).invoke((payload as CharKey).key)
                Unit
            }
            2 -> {
                (target as (AvisoAction) -> Any?).invoke(payload as AvisoAction)
                Unit
            }
            3 -> {
                (target as VerTodosViewModel).ordenar(payload as CatalogFilter)
                Unit
            }
            4 -> {
                (target as LiveTvViewModel).confirmarSalida(payload as () -> Unit)
                Unit
            }
            5 -> {
                val primero = target as PendingResultGate
                val segundo = payload as PendingResultGate
                // The second gate is asked only when the first reports no pending result; the
                // second answer is discarded, so the call is made only for what it does.
                if (!primero.hasPendingResult()) {
                    segundo.hasPendingResult()
                }
                Unit
            }
            6 -> {
                (target as (GeocodeResult) -> Any?).invoke(payload as GeocodeResult)
                Unit
            }
            7 -> {
                (target as (Option) -> Any?).invoke(payload as Option)
                Unit
            }
            8 -> {
                val model = target as DevicesViewModel
                val alVincular = payload as () -> Any?
                if (model.alPulsarVincular()) {
                    alVincular.invoke()
                }
                Unit
            }
            9 -> {
                val model = target as DevicesViewModel
                (payload as MutableState<Boolean>).value = true
                model.cerrarAviso()
                Unit
            }
            10 -> {
                val ocultar = target as MutableState<Boolean>
                val mostrar = payload as MutableState<Boolean>
                // Swaps which flag is on; for example, ocultar true and mostrar false become false
                // and true.
                ocultar.value = false
                mostrar.value = true
                Unit
            }
            11 -> {
                val estado = target as EstadoDeConexion
                val model = payload as MiCuentaViewModel
                // Reconnects only in the SIN_CONEXION state; every other state does nothing.
                if (estado == EstadoDeConexion.SIN_CONEXION) {
                    model.reconectarVpn()
                }
                Unit
            }
            12 -> {
                val porAmbito = target as Map<*, *>
                val busqueda = payload as MutableState<*>
                (c0_2.C((busqueda.value as SearchUiState).scope, porAmbito) as PendingResultGate).hasPendingResult()
                Unit
            }
            13 -> {
                (target as (SearchScope) -> Any?).invoke(payload as SearchScope)
                Unit
            }
            14 -> {
                (target as (CombineTransform) -> Any?).invoke(payload as CombineTransform)
                Unit
            }
            15 -> {
                val carga: State<*> = target as MutableState<*>
                val alReportar = payload as (IncidenciaDeError) -> Unit
                // Reports a CARGA_TARDANDO error labelled with the name of the current load step.
                reportLoadError(PantallaDeError.CARGA_TARDANDO, (carga.value as InitialLoadState).paso.name, null, alReportar)
                Unit
            }
            16 -> {
                val manager = target as ApkUpdateManager
                val evento = payload as TapEvent
                // The flag is read before it is cleared, so a retry tap made while it was set is
                // reported as "otra_version"; otherwise decidirEstado(evento) supplies the label.
                val otraVersion = manager.checking
                manager.checking = false
                // When apk returns null, the reported version code is null.
                val info = ModoDeActualizacion.apk(manager.stateFlow.estado.value as UpdateState)
                ApkUpdateManager.reportarEvento(
                    info?.versionCode,
                    "actualizacion:pulsado:reintentar",
                    if (otraVersion) "otra_version" else manager.decidirEstado(evento),
                )
                Unit
            }
            17 -> {
                ActivationScreens.showAfterDelay(target as SwitchLambda, payload as ConfirmationIntentAction)
                Unit
            }
            18 -> {
                val model = target as UpdateViewModel
                val descarga = (payload as State<*>).value as DownloadState
                // Error and RequestingPermissions close the error; any other download state
                // continues.
                if (descarga !is DownloadState.Error && descarga != DownloadState.RequestingPermissions) {
                    model.seguirUsando()
                } else {
                    model.cerrarError()
                }
                Unit
            }
            19 -> {
                val serializer = target as x_2
                val serialName = payload as String
                val values = serializer.a
                // Sizes the descriptor to the number of values, then adds each value's name in
                // array order with false as the flag, and returns the descriptor.
                val descriptor: b1_2 = w_2(serialName, values.size)
                for (value in values) {
                    descriptor.h(value.name, false)
                }
                descriptor
            }
            20 -> {
                val serialName = payload as String
                val serializer = target as w0_2
                // Returns what a.a_2.n builds from the serial name, k_2.h, an empty array and the
                // serializer wrapped in androidx.room.b_2.
                a.a_2.n(serialName, k_2.h, arrayOf<m9.g>(), androidx.room.b_2(serializer, 23))
            }
            21 -> {
                val controller = target as TunnelController
                val interfaz = payload as String
                // Any exception from these steps is caught and logged with the interface name and
                // its message. Steps after the one that failed are skipped, but the timestamp and
                // monitor resets come first and so still happen when setState throws.
                runCatching {
                    val manager = controller.tunnelManager
                    manager.timestamp = 0L
                    TunnelMonitor.reset()
                    manager.backend.setState(manager.tunnel, Tunnel.State.DOWN, null)
                }.exceptionOrNull()?.let {
                    android.support.v4.media.session.a_2.v("bajar la interfaz (", interfaz, "): ", it.message, "ETV_VPN")
                }
                Unit
            }
            22 -> {
                val state = target as m_2
                val entry = payload as j_2
                // Holding state.a keeps the read of the back stack and the write of the trimmed
                // list from interleaving with other holders of the same lock.
                synchronized(state.a) {
                    val backStack = state.b
                    // Equality uses equals. For example, [A, B, C, D] with entry C gives [A, B];
                    // if the entry is absent, the whole list is copied unchanged.
                    val list = ArrayList<Any?>()
                    // Keeps the entries above the given one
                    for (item in backStack.value as Iterable<*>) {
                        if (item == entry) {
                            break
                        }
                        list.add(item)
                    }
                    backStack.j(null, list)
                }
                Unit
            }
            23 -> {
                (target as o_2).e(payload as j_2, false)
                Unit
            }
            // Returns the result of b on the given text.
            24 -> (target as x8.l_2).b(payload as CharSequence)
            25 -> {
                val alcance = target as AlcanceDeSerie
                (payload as MutableState<AlcanceDeSerie?>).value = alcance
                Unit
            }
            26 -> {
                (target as (MotivoDeAviso) -> Any?).invoke(payload as MotivoDeAviso)
                Unit
            }
            27 -> {
                (target as (Any?) -> Any?).invoke((payload as SideMenuItem).itemId)
                Unit
            }
            28 -> {
                (target as (MenuAction) -> Any?).invoke(payload as MenuAction)
                Unit
            }
            else -> {
                // Does nothing unless the view's context is an Activity with a window. Both bars
                // get the same color derived from colors.n.
                val view = target as View
                val colors = payload as h0.a_2
                val activity = view.context as? Activity
                if (activity != null) {
                    val window = activity.window
                    if (window != null) {
                        window.statusBarColor = d1.o_2.w(colors.n)
                        window.navigationBarColor = d1.o_2.w(colors.n)
                        val keyboardController = a1.f_2(view)
                        val sdk = Build.VERSION.SDK_INT
                        // The controller class is chosen by API level: 35 and up, 30 to 34, 26 to
                        // 29, and older. For example, SDK 33 picks y0_2.
                        val controller: r_2 = when {
                            sdk >= 35 -> a1_2(window, keyboardController)
                            sdk >= 30 -> y0_2(window, keyboardController)
                            sdk >= 26 -> x0_2(window, keyboardController)
                            else -> e3.w0_2(window, keyboardController)
                        }
                        controller.Y()
                        controller.X()
                    }
                }
                Unit
            }
        }
    }
}
