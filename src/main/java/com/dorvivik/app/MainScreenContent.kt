/*
 * Dispatches one callable by the integer kind set at construction and serves as both a composable
 * body and a plain two-argument action for MainActivity. The composable kinds chain into each
 * other: kind 8 wraps kind 2 in EncryptionTheme, kind 2 installs composition locals around kind 4
 * (the main screen), and kind 4 nests kind 6 for the permission guide. Kind 1 likewise leads
 * through kind 3 to the connection screen of kind 7. Every kind reads its state from the shared
 * activity and its repositories and flows. Each cached effect or callback is kept in the
 * composer's remembered slots and rebuilt only when the activity instance or a watched State
 * object changes.
 */
package com.dorvivik.app

import android.app.Activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.produceState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ui4.EncryptionTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composer as ComposerImpl
import androidx.compose.runtime.ProvidedValue
import androidx.lifecycle.LifecycleOwner

import actualizacion.ActualizacionUi
import app.settings2.TextSizePrefs as TamanoDelTexto
import app.classification.MarksState as EstadoDeMarcas
import contenidos.ContenidoDeLaVpn
import cuenta.BloqueosUi
import account.status.DefaultVpnState
import account.status.checkStateSaver
import account.status.PermissionGuideScreen
import account.status.showLineInactive
import ui.VpnStatusOverlay
import descargas.FaseDeDescarga
import descargas.Fases
import efectos.EfectoDeLaVpn
import inicio.InicioUi
import red.EstadoDeRed
import red.MonitorDeRed
import red.RedCaida
import red.RedSinComprobar
import app.telemetry.Telemetry as Registro
import app.retry.AccountSource as MotivoDeSalida
import vpn.VpnRepository as ServicioVpn
import app.ui4.LocalRepositorioAvisos
import app.ui4.MostrarEstadoAviso
import app.ui4.RendererBinding as Entorno
import app.ui4.DefaultTextStyle
import ui.IndicadorDeRed
import app.ui4.LocalMarcasConfig
import ui.TamanoDeTexto
import ui.Tema
import ui.TextoUi
import vpn.VpnState as EstadoDeConexion
import vpn.ConnectionInfo as EstadoDeLaVpn

import com.dorvivik.core.network.cache.MarcasDelCatalogo
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.CanalDePruebas
import com.dorvivik.core.network.update.InstallPermissionGuide
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.update.AvisosDeActualizacion
import com.dorvivik.feature.update.DownloadState
import com.dorvivik.feature.update.PantallasDeActualizacion
import com.dorvivik.feature.update.UpdateViewModel

/**
 * One Function2 whose behaviour is picked by kind. Kind 0 and any unlisted kind start the exit
 * task. Kinds 1 and 8 wrap content in the app theme, and kinds 2 and 3 install composition locals.
 * Kind 4 draws the main screen, 5 leaves through salidaDeDorviVik, 6 draws the
 * install-permission guide, 7 draws the connection screen and 9 draws the activity overlays.
 * invoke always returns Unit.
 */
class MainScreenContent(
    val activity: MainActivity,
    val kind: Int,
    // Only distinguishes this constructor from the two-argument one.
    marker: Byte,
) : Function2<Any?, Any?, Any?> {
    /**
     * Discards its Int argument and always builds kind 9 with a zero marker, so a two-argument
     * construction can never select another branch.
     */
    constructor(activity: MainActivity, ignored: Int) : this(activity, 9, 0)

    /**
     * The meaning of p1 and p2 depends on kind. The composable kinds take a Composer and the
     * changed-bits Int, kinds 0 and else take a MotivoDeSalida and a String, and kind 5 takes an
     * Activity and a String. A null or wrongly typed argument makes the first cast in the branch
     * throw before anything else runs.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        // Each composable branch repeats the same order of steps: cast the arguments, test the
        // skip condition, and only then read state and emit children.
        when (kind) {
            0 ->
                {
                    val activity = activity
                    // The launched coroutine captures these two values, so both casts must succeed
                    // before anything is scheduled on the activity's lifecycle scope.
                    val motivo = p1 as MotivoDeSalida
                    // Nothing else happens in this branch after the launch, so invoke returns at
                    // once and the exit task runs later on the lifecycle scope.
                    val detalle = p2 as String
                    // Kind 0 restarts through ConnectionNoticeAction kind 0, while the safe-mode
                    // branch passes 1.
                    activity.lifecycleScope.launch { ConnectionNoticeAction(0, activity, motivo, detalle) }
                }

            // Kind 1 is the outer layer of the connection flow, and its only job is to wrap kind 3
            // in the theme.
            1 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val composerImpl = composer as ComposerImpl
                    // The lowest two bits of changed decide skipping. For example, changed = 6
                    // gives 6 and 3 = 2, so the body is skipped if the composer is skipping, while
                    // changed = 0 or 1 gives a value other than 2 and the body always runs.
                    if ((changed and 3) != 2 || !composerImpl.skipping) {
                        // composableLambda keeps one lambda object per call-site key in the
                        // composer and only refreshes its block, so the theme is not handed a new
                        // content instance on each recomposition.
                        composerImpl.componer { EncryptionTheme(
                            composableLambda(composerImpl, -2095323061, true, MainScreenContent(activity, 3, 0)) as @Composable () -> Unit,
                        ) }
                    } else {
                        // Skipping to the group end keeps the output of the previous composition
                        // unchanged. Nothing in the branch is read, so no new state subscriptions
                        // are made.
                        composerImpl.skipToGroupEnd()
                    }
                }

            // Kind 2 is reached only through kind 8 and supplies the locals that every composable
            // under the main screen of kind 4 can read.
            2 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val composerImpl = composer as ComposerImpl
                    if ((changed and 3) != 2 || !composerImpl.skipping) {
                        val catalogo: MarcasDelCatalogo = activity.marcasDelCatalogoRepo
                        // collectAsState subscribes this composition to the catalog flow, so each
                        // new marks value recomposes this branch and re-provides
                        // LocalMarcasConfig.
                        val estadoDeMarcas = composerImpl.componer { catalogo.estado.collectAsState() }
                        val tamanoDelTexto: TamanoDelTexto = activity.textSizePrefs
                        // The text-size preference is collected as a String key and is not yet an
                        // enum value; the lookup two steps below converts it.
                        val tamano = composerImpl.componer { tamanoDelTexto.sizeState.collectAsState() }
                        val marcasProvided = LocalMarcasConfig provides (estadoDeMarcas.value as EstadoDeMarcas)
                        val clave = tamano.value as String
                        // firstOrNull returns the first entry whose clave equals the stored key,
                        // so a key that matches no entry yields null rather than throwing.
                        val encontrado = TamanoDeTexto.entries.firstOrNull { it.clave == clave }
                        // An unknown or empty stored key falls back to TamanoDeTexto.NORMAL, so
                        // text size always has a defined value even when the preference holds
                        // something no entry matches.
                        val tamanoProvided = TextoUi.LocalTamanoDeTexto provides (encontrado ?: TamanoDeTexto.NORMAL)
                        val repository: AvisosRepository = activity.avisosRepository
                        val avisosProvided = LocalRepositorioAvisos provides repository
                        // The main flow reads _uiState, while the connection flow in kind
                        // 3 reads _secondaryState.
                        val entornoProvided = DefaultTextStyle.defaultStyle provides (activity._uiState.value as Entorno)
                        val comprobadorProvided = checkStateSaver provides activity.accountChecker
                        // The five provided values are applied together and hold only inside the
                        // kind 4 content lambda, so code outside this provider sees whatever outer
                        // value or default these locals have.
                        composerImpl.componer { CompositionLocalProvider(
                            *arrayOf<ProvidedValue<*>>(
                                marcasProvided,
                                tamanoProvided,
                                avisosProvided,
                                entornoProvided,
                                comprobadorProvided,
                            ),
                            content = composableLambda(composerImpl, -1438921098, true, MainScreenContent(activity, 4, 0)) as @Composable () -> Unit,
                        ) }
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            // Kind 3 sits between the theme of kind 1 and the connection screen of kind 7.
            3 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val composerImpl = composer as ComposerImpl
                    if ((changed and 3) != 2 || !composerImpl.skipping) {
                        val repository: AvisosRepository = activity.avisosRepository
                        // Only three locals are provided here, and LocalMarcasConfig and
                        // LocalTamanoDeTexto are not among them. DefaultVpnState is provided only
                        // in this flow, from activity.conexionActual.
                        composerImpl.componer { CompositionLocalProvider(
                            *arrayOf<ProvidedValue<*>>(
                                LocalRepositorioAvisos provides repository,
                                DefaultTextStyle.defaultStyle provides (activity._secondaryState.value as Entorno),
                                DefaultVpnState provides activity.conexionActual,
                            ),
                            content = composableLambda(composerImpl, -297345781, true, MainScreenContent(activity, 7, 0)) as @Composable () -> Unit,
                        ) }
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            // Kind 4 starts the main screen's background effects first, then picks exactly one
            // main view and draws the shared overlays after it.
            4 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    // Composer.Empty is what rememberedValue returns for a slot that has never
                    // been written, so comparing against it detects the first composition.
                    val empty = Composer.Empty
                    val composerImpl = composer as ComposerImpl
                    if ((changed and 3) != 2 || !composerImpl.skipping) {
                        // Until the VPN status flow emits, the screen works with a default
                        // EstadoDeLaVpn, and its state decides both the first effect key and the
                        // first main-view branch.
                        val vpn = composerImpl.componer { (activity.vpnRepository as ServicioVpn).status.collectAsState(EstadoDeLaVpn()) }
                        val conexion = (vpn.value as EstadoDeLaVpn).state
                        // Using or instead of || makes every changed call run, and each call also
                        // records its value in the slot table. Short-circuiting would skip
                        // recording on some passes and shift the later slots out of step.
                        val vpnChanged = composerImpl.changedInstance(activity) or composerImpl.changed(vpn)
                        // rememberedValue reads the next slot in order, so the order of every
                        // remembered value in this branch must stay fixed between compositions.
                        var conexionEffect = composerImpl.rememberedValue()
                        if (vpnChanged || conexionEffect === empty) {
                            conexionEffect = InactivityExitCoroutine(activity, vpn, 0)
                            composerImpl.updateRememberedValue(conexionEffect)
                        }
                        // Keyed on the connection state, this coroutine is cancelled and started
                        // again each time the state changes. A rebuilt block with an unchanged key
                        // does not restart it.
                        composerImpl.componer { LaunchedEffect(conexion, conexionEffect as suspend CoroutineScope.() -> Unit) }
                        val vpnChanged2 = composerImpl.changed(vpn) or composerImpl.changedInstance(activity)
                        var vpnEffect = composerImpl.rememberedValue()
                        if (vpnChanged2 || vpnEffect === empty) {
                            vpnEffect = EfectoDeLaVpn(activity, vpn, null, 8)
                            composerImpl.updateRememberedValue(vpnEffect)
                        }
                        // The Unit key means this effect starts once and keeps running for as long
                        // as the branch stays composed. A new EfectoDeLaVpn stored in the slot is
                        // not picked up by the running coroutine; it works from the vpn State it
                        // was given.
                        composerImpl.componer { LaunchedEffect(Unit, vpnEffect as suspend CoroutineScope.() -> Unit) }

                        val sinComprobar = RedSinComprobar
                        // The network monitor is treated as RedSinComprobar until it emits, so the
                        // indicator at the end does not show a drop before the first real reading.
                        val red = composerImpl.componer { MonitorDeRed.estado.collectAsState(sinComprobar) }
                        val estadoDeRed = red.value as EstadoDeRed
                        val redChanged = composerImpl.changed(red) or composerImpl.changedInstance(activity)
                        var redEffect = composerImpl.rememberedValue()
                        if (redChanged || redEffect === empty) {
                            redEffect = EfectoDeEstado(activity, red, null, 1)
                            composerImpl.updateRememberedValue(redEffect)
                        }
                        // Each change of network state cancels the running EfectoDeEstado and
                        // starts the current block with the new value.
                        composerImpl.componer { LaunchedEffect(estadoDeRed, redEffect as suspend CoroutineScope.() -> Unit) }

                        // hiltViewModel returns the UpdateViewModel tied to the nearest
                        // ViewModelStoreOwner, so recomposition reuses the same instance instead
                        // of creating a new one.
                        val viewModel = composerImpl.componer { hiltViewModel<UpdateViewModel>() }
                        val model = viewModel as UpdateViewModel
                        // The lifecycle owner is read from the composition, which lets the
                        // observer below follow the owner actually hosting this content.
                        val lifecycleOwner = composerImpl.componer { LocalLifecycleOwner.current }
                        val modelChanged = composerImpl.changedInstance(model) or
                            composerImpl.changedInstance(activity) or
                            composerImpl.changed(vpn)
                        var modelEffect = composerImpl.rememberedValue()
                        if (modelChanged || modelEffect === empty) {
                            modelEffect = EfectoDeActualizacion(model, activity, vpn, null)
                            composerImpl.updateRememberedValue(modelEffect)
                        }
                        // Like the VPN effect, this update effect is keyed on Unit, so it starts
                        // once and is not restarted when model, activity or vpn change.
                        composerImpl.componer { LaunchedEffect(Unit, modelEffect as suspend CoroutineScope.() -> Unit) }
                        // The observer is rebuilt when any of the four inputs changes, but the
                        // DisposableEffect below restarts only when the lifecycle owner itself
                        // changes.
                        val ownerChanged = composerImpl.changedInstance(model) or
                            composerImpl.changedInstance(activity) or
                            composerImpl.changed(vpn) or
                            composerImpl.changedInstance(lifecycleOwner)
                        var observer = composerImpl.rememberedValue()
                        if (ownerChanged || observer === empty) {
                            observer = ObservadorDelCiclo(lifecycleOwner, model, activity, vpn, 0)
                            composerImpl.updateRememberedValue(observer)
                        }
                        // When lifecycleOwner changes or the branch leaves the composition, the
                        // dispose result of the previous observer runs before the next one is set
                        // up.
                        composerImpl.componer { DisposableEffect(lifecycleOwner, observer as DisposableEffectScope.() -> DisposableEffectResult) }

                        val repository: PanelConfigRepository = activity.panelConfigRepository
                        // The flows from here onward start from false or from their own current
                        // value, so every blocking flag counts as off until its source says
                        // otherwise.
                        val cuentaVencida = composerImpl.componer { repository.accountExpired.collectAsState(false) }
                        val repository1: PanelConfigRepository = activity.panelConfigRepository
                        val sesionInvalida = composerImpl.componer { repository1.sessionInvalid.collectAsState(false) }
                        val desvinculado = composerImpl.componer { DispositivoDesvinculado.confirmado.collectAsState() }
                        // The missing flag from the activity's gate drives the second branch of
                        // the screen choice below.
                        val faltantes = composerImpl.componer { activity.gate.missing.collectAsState(false) }
                        val repository2: PanelConfigRepository = activity.panelConfigRepository
                        val lineaBloqueada = composerImpl.componer { repository2.lineaBloqueada.collectAsState(false) }
                        val updateState = composerImpl.componer { activity.stateHolder.updateState.collectAsState() }
                        val reproduciendo = composerImpl.componer { activity.recordingsObserver.publicFlow.collectAsState() }
                        val fase = composerImpl.componer { activity.descargas.fase.collectAsState() }

                        val obligatoria = ModoDeActualizacion.Modo.OBLIGATORIA
                        // ModoDeActualizacion.de maps the current update state to a mode, and only
                        // OBLIGATORIA makes the update forced.
                        val esObligatoria = ModoDeActualizacion.de(updateState.value as UpdateState) == obligatoria
                        val faseActual = fase.value as FaseDeDescarga
                        val estaReproduciendo = reproduciendo.value as Boolean
                        // && binds tighter than ||, so the test-channel exception applies only to
                        // FALLO. For example, forced, not playing and LISTA gives true on any
                        // channel, while forced and FALLO on the test channel gives false. Playing
                        // always gives false.
                        val esDeLasPruebas = CanalDePruebas.esDeLasPruebas(updateState.value as UpdateState)
                        // A forced update blocks the app once its download is ready or has failed outside the test channel.
                        val bloqueaPorActualizacion = esObligatoria && !estaReproduciendo &&
                            (faseActual == FaseDeDescarga.LISTA || faseActual == FaseDeDescarga.FALLO && !esDeLasPruebas)

                        // These three flows feed the install-prompt effect, and their values are
                        // also used as the effect's keys.
                        val instalarAlTerminar = composerImpl.componer { activity.descargas.instalarAlTerminar.collectAsState() }
                        val descarga = composerImpl.componer { activity.manager.downloadFlow.collectAsState() }
                        val apkLanzada = composerImpl.componer { activity.manager.apkLanzada.collectAsState() }
                        // The coroutine restarts only when one of these four values changes.
                        // updateState is not a key, so an update-state change stores a new block
                        // without restarting the running one.
                        val descargaKeys = arrayOf<Any?>(
                            instalarAlTerminar.value as Boolean,
                            descarga.value as DownloadState,
                            reproduciendo.value as Boolean,
                            apkLanzada.value as String?,
                        )
                        // This check includes updateState and the activity, which are not among
                        // the effect keys, so the block can be renewed without the coroutine
                        // restarting.
                        val descargaChanged = composerImpl.changed(descarga) or
                            composerImpl.changed(instalarAlTerminar) or
                            composerImpl.changed(reproduciendo) or
                            composerImpl.changed(apkLanzada) or
                            composerImpl.changed(updateState) or
                            composerImpl.changedInstance(activity)
                        var descargaEffect = composerImpl.rememberedValue()
                        if (descargaChanged || descargaEffect === empty) {
                            descargaEffect = InstallPromptCoroutine(
                                activity,
                                descarga,
                                instalarAlTerminar,
                                reproduciendo,
                                apkLanzada,
                                updateState,
                            )
                            composerImpl.updateRememberedValue(descargaEffect)
                        }
                        // The spread array passes each value as a separate key, and a change in
                        // any of them restarts the coroutine.
                        composerImpl.componer { LaunchedEffect(*descargaKeys, block = descargaEffect as suspend CoroutineScope.() -> Unit) }

                        // A Suggest state supplies its apk first; otherwise a Force state's apk is
                        // used; any other state leaves versionCode null.
                        val suggest = updateState.value as? UpdateState.Suggest
                        val apk: ApkInfo? = suggest?.apk
                        val versionCode: Long? =
                            if (apk != null) {
                                apk.versionCode
                            } else {
                                (updateState.value as? UpdateState.Force)?.apk?.versionCode
                            }
                        // This repeats the earlier forced-update test on the same values, so
                        // within one composition it matches bloqueaPorActualizacion except that
                        // playback is not checked.
                        val esObligatoria2 = ModoDeActualizacion.de(updateState.value as UpdateState) == obligatoria
                        val faseActual2 = fase.value as FaseDeDescarga
                        val esDeLasPruebas2 = CanalDePruebas.esDeLasPruebas(updateState.value as UpdateState)
                        // Worked cases: forced with LISTA gives true. Not forced,
                        // install-on-finish set and ReadyToInstall also gives true. Forced in any
                        // other phase falls into the first branch, where the not-forced check
                        // makes it false.
                        val mostrarActualizacion: Boolean =
                            if (!esObligatoria2 ||
                                faseActual2 != FaseDeDescarga.LISTA &&
                                (faseActual2 != FaseDeDescarga.FALLO || esDeLasPruebas2)
                            ) {
                                // A safe cast, so any download state other than ReadyToInstall
                                // becomes null and makes this branch false.
                                val install = descarga.value as? DownloadState.ReadyToInstall
                                (instalarAlTerminar.value as Boolean) && install != null &&
                                    ModoDeActualizacion.de(updateState.value as UpdateState) != obligatoria
                            } else {
                                true
                            }
                        val reproduciendoKey = reproduciendo.value as Boolean
                        // The block is rebuilt when any of the three State inputs changes, and the
                        // LaunchedEffect below restarts on the plain values taken from them.
                        val versionChanged = composerImpl.changed(versionCode) or
                            composerImpl.changed(mostrarActualizacion) or
                            composerImpl.changed(reproduciendo)
                        var versionEffect = composerImpl.rememberedValue()
                        if (versionChanged || versionEffect === empty) {
                            versionEffect = EfectoDeVersion(versionCode, mostrarActualizacion, reproduciendo, null, 1)
                            composerImpl.updateRememberedValue(versionEffect)
                        }
                        // Keyed on versionCode, mostrarActualizacion and playback, EfectoDeVersion
                        // restarts whenever the offered version, the visibility decision or
                        // playback changes.
                        composerImpl.componer {
                            LaunchedEffect(versionCode, mostrarActualizacion, reproduciendoKey, versionEffect as suspend CoroutineScope.() -> Unit)
                        }

                        // Any state other than Connected counts as disconnected here, including
                        // states on the way to connecting.
                        val desconectada = (vpn.value as EstadoDeLaVpn).state != EstadoDeConexion.Connected
                        // A change in any of these six values restarts the blocking effect with
                        // the current inputs.
                        val bloqueoKeys = arrayOf<Any?>(
                            desconectada,
                            updateState.value as UpdateState,
                            bloqueaPorActualizacion,
                            sesionInvalida.value as Boolean,
                            lineaBloqueada.value as Boolean,
                            faltantes.value as Boolean,
                        )
                        val bloqueoChanged = composerImpl.changed(desconectada) or
                            composerImpl.changed(updateState) or
                            composerImpl.changed(bloqueaPorActualizacion) or
                            composerImpl.changed(sesionInvalida) or
                            composerImpl.changed(lineaBloqueada) or
                            composerImpl.changed(faltantes) or
                            composerImpl.changedInstance(activity)
                        var bloqueoEffect = composerImpl.rememberedValue()
                        // The block receives the State objects for updateState, the session, the
                        // line and the missing flag, together with the two plain booleans computed
                        // above.
                        if (bloqueoChanged || bloqueoEffect === empty) {
                            bloqueoEffect = EfectoDeBloqueos(
                                desconectada,
                                bloqueaPorActualizacion,
                                activity,
                                updateState,
                                sesionInvalida,
                                lineaBloqueada,
                                faltantes,
                                null,
                            )
                            composerImpl.updateRememberedValue(bloqueoEffect)
                        }
                        // The spread keys mean a single flag flip restarts EfectoDeBloqueos. The
                        // block is renewed only when the changed check above found a difference.
                        composerImpl.componer { LaunchedEffect(*bloqueoKeys, block = bloqueoEffect as suspend CoroutineScope.() -> Unit) }

                        // The current screen and the overlays after it share one group, which the
                        // end of the branch closes; the root lays each of them out full size.
                        composerImpl.startReplaceGroup(-1323940314)

                        // The branches are checked in priority order: blocked line, then missing
                        // items unless the session is invalid, then a blocking update unless the
                        // session is invalid, and otherwise the home screen. For example, a
                        // blocked line together with missing items shows only showLineInactive.
                        if (lineaBloqueada.value as Boolean) {
                            composerImpl.startReplaceGroup(-225840867)
                            composerImpl.componer { showLineInactive() }
                            composerImpl.endReplaceGroup()
                        } else if ((faltantes.value as Boolean) && !(sesionInvalida.value as Boolean)) {
                            // Every branch opens and closes its own replace group with a distinct
                            // key, which keeps the slot table balanced whichever branch runs.
                            composerImpl.startReplaceGroup(-224814922)
                            val estadoVpn = vpn.value as EstadoDeLaVpn
                            val activityChanged = composerImpl.changedInstance(activity)
                            var accion = composerImpl.rememberedValue()
                            if (activityChanged || accion === empty) {
                                // The callback for the missing-items overlay is remembered per
                                // activity instance, so it keeps its identity across
                                // recompositions.
                                accion = AccionConValor(activity, 2)
                                composerImpl.updateRememberedValue(accion)
                            }
                            // The overlay gets the live VPN state and true for its third argument,
                            // and its content is the install-permission guide of kind 6.
                            VpnStatusOverlay(
                                estadoVpn,
                                accion as Function1<*, *>,
                                true,
                                composableLambda(composerImpl, -1789091230, true, MainScreenContent(activity, 6, 0)),
                                composerImpl,
                                3456,
                                0,
                            )
                            composerImpl.endReplaceGroup()
                        } else if (bloqueaPorActualizacion && !(sesionInvalida.value as Boolean)) {
                            // This branch is reached only when bloqueaPorActualizacion is true and
                            // the session is valid.
                            composerImpl.startReplaceGroup(-223434058)
                            // The download flow is collected again inside this group. A
                            // ReadyToInstall state always leads to the forced-update screen, and
                            // any other state lets the phase choose.
                            if (composerImpl.componer { activity.manager.downloadFlow.collectAsState() }.value !is DownloadState.ReadyToInstall) {
                                val faseVisible = fase.value as FaseDeDescarga
                                // A phase other than LISTA or FALLO shows the status overlay with
                                // fixed content, while either of those two phases shows the
                                // forced-update screen.
                                if (faseVisible != FaseDeDescarga.LISTA && faseVisible != FaseDeDescarga.FALLO) {
                                    composerImpl.startReplaceGroup(-1808210577)
                                    val estadoVpn = vpn.value as EstadoDeLaVpn
                                    val activityChanged = composerImpl.changedInstance(activity)
                                    var accion = composerImpl.rememberedValue()
                                    if (activityChanged || accion === empty) {
                                        accion = AccionConValor(activity, 3)
                                        composerImpl.updateRememberedValue(accion)
                                    }
                                    // Unlike the missing-items overlay, this one gets false as its
                                    // third argument and ContenidosFijos.contenido as its content.
                                    VpnStatusOverlay(
                                        estadoVpn,
                                        accion as Function1<*, *>,
                                        false,
                                        ContenidosFijos.contenido,
                                        composerImpl,
                                        3072,
                                        4,
                                    )
                                    composerImpl.endReplaceGroup()
                                } else {
                                    // The same group key is used in both places that draw the
                                    // forced-update screen, because both emit the same content.
                                    composerImpl.startReplaceGroup(-220095420)
                                    PantallasDeActualizacion.Obligatoria(null, composerImpl, 0)
                                    composerImpl.endReplaceGroup()
                                }
                            } else {
                                composerImpl.startReplaceGroup(-220095420)
                                PantallasDeActualizacion.Obligatoria(null, composerImpl, 0)
                                composerImpl.endReplaceGroup()
                            }
                            // Closes the forced-update branch's outer group once the inner choice
                            // has closed its own.
                            composerImpl.endReplaceGroup()
                        } else {
                            // The home branch is the fallback: none of the blocked-line,
                            // missing-items or blocking-update cases applied.
                            composerImpl.startReplaceGroup(-218880530)
                            val estadoVpn = vpn.value as EstadoDeLaVpn
                            val vencida = cuentaVencida.value as Boolean
                            // The same flag is read twice: once as an argument for the home screen
                            // and once as the key for the producer below.
                            val vencidaKey = cuentaVencida.value as Boolean
                            val activityChanged = composerImpl.changedInstance(activity)
                            // The producer is built by codigoDelCliente for the activity and is
                            // remembered, so the same producer is reused until the activity
                            // instance changes.
                            var productor = composerImpl.rememberedValue()
                            if (activityChanged || productor === empty) {
                                productor = codigoDelCliente(activity)
                                composerImpl.updateRememberedValue(productor)
                            }
                            // produceState starts at null and restarts the producer each time the
                            // account-expired flag changes, so mensaje stays null until the
                            // producer sets a value.
                            val mensaje = composerImpl.componer {
                                produceState<String?>(null, vencidaKey, productor as suspend ProduceStateScope<String?>.() -> Unit)
                            }.value
                            val invalida = sesionInvalida.value as Boolean
                            val confirmado = desvinculado.value as Boolean
                            val activityChanged2 = composerImpl.changedInstance(activity)
                            var accion = composerImpl.rememberedValue()
                            if (activityChanged2 || accion === empty) {
                                // Two callbacks follow, with values 4 and 5, each kept in its own
                                // slot. Their order here must match every composition.
                                accion = AccionConValor(activity, 4)
                                composerImpl.updateRememberedValue(accion)
                            }
                            val accionDeInicio = accion as Function1<*, *>
                            val activityChanged3 = composerImpl.changedInstance(activity)
                            var accion2 = composerImpl.rememberedValue()
                            if (activityChanged3 || accion2 === empty) {
                                accion2 = AccionConValor(activity, 5)
                                composerImpl.updateRememberedValue(accion2)
                            }
                            // The home screen takes the VPN state, the two callbacks, the expired,
                            // invalid and unlinked flags, and the produced message. The composer
                            // is passed explicitly together with an Int flag.
                            InicioUi.PantallaDeInicio(
                                estadoVpn,
                                accionDeInicio,
                                vencida,
                                invalida,
                                confirmado,
                                accion2 as Function1<*, *>,
                                mensaje,
                                null,
                                composerImpl,
                                1769472,
                            )
                            // Both update notices are drawn inside the home group, so they appear
                            // only when none of the blocking branches applies.
                            ActualizacionUi.Aviso(null, composerImpl, 0)
                            AvisosDeActualizacion.Aviso(null, composerImpl, 0)
                            // Playback state is collected again here for the playback layer and is
                            // read straight from the activity's observer.
                            val reproduccion = activity.recordingsObserver
                            // The second argument is true on any of the following: invalid
                            // session, unlinked device, expired account, blocked line, a
                            // connection other than Connected, or a network state of
                            // RedCaida.
                            Tema.CapaDeReproduccion(
                                composerImpl.componer { reproduccion.publicFlow.collectAsState() }.value as Boolean,
                                (sesionInvalida.value as Boolean) ||
                                    (desvinculado.value as Boolean) ||
                                    (cuentaVencida.value as Boolean) ||
                                    (lineaBloqueada.value as Boolean) ||
                                    (vpn.value as EstadoDeLaVpn).state != EstadoDeConexion.Connected ||
                                    (red.value as EstadoDeRed) == RedCaida,
                                composerImpl,
                                0,
                            )
                            composerImpl.endReplaceGroup()
                        }
                        // The network indicator is drawn after the choice of branch, so it appears
                        // over every branch, and its flag is true only for RedCaida.
                        IndicadorDeRed.Indicador(0, 0, composerImpl, null, (red.value as EstadoDeRed) == RedCaida)
                        // The notice display and the update dialog are composed on every pass,
                        // whichever main view was chosen.
                        composerImpl.componer { MostrarEstadoAviso() }
                        ActualizacionUi.Dialogo(0, composerImpl)
                        // The current value of salidaVisible decides whether the exit dialog
                        // shows, and a non-Boolean value makes the cast throw.
                        val salidaVisible = activity.salidaVisible.value as Boolean
                        val activityChanged = composerImpl.changedInstance(activity)
                        var cerrar = composerImpl.rememberedValue()
                        if (activityChanged || cerrar === empty) {
                            // The exit dialog's close callback is remembered per activity
                            // instance, which keeps the same function object across
                            // recompositions.
                            cerrar = AccionSimple(activity, 1)
                            composerImpl.updateRememberedValue(cerrar)
                        }
                        BloqueosUi.DialogoDeSalida(salidaVisible, cerrar as Function0<*>, composerImpl, 0)
                        // The activity's overlays are drawn last in the shared group, after the
                        // exit dialog.
                        activity.Superposiciones(0, composerImpl)
                        // Closes the group opened before the branch choice, which must pair with
                        // that call on every path.
                        composerImpl.endReplaceGroup()
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            // Kind 5 is a plain two-argument action rather than a composable and does no skipping
            // check.
            5 ->
                {
                    val activity = activity
                    val actividad = p1 as Activity
                    // p1 is the Activity being left and p2 is the reason text, and both go to
                    // exitApp unchanged.
                    val motivo = p2 as String
                    activity.salidaDeDorviVik.exitApp(actividad, motivo, androidx.room.k1_2(18))
                }

            // Kind 6 is the content that the missing-items overlay of kind 4 shows.
            6 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val empty = Composer.Empty
                    val composerImpl = composer as ComposerImpl
                    if ((changed and 3) != 2 || !composerImpl.skipping) {
                        // The guide screen gets the Via value currently held by
                        // activity.registrar.
                        val via: InstallPermissionGuide.Via = activity.registrar.via
                        val activityChanged = composerImpl.changedInstance(activity)
                        var aceptar = composerImpl.rememberedValue()
                        if (activityChanged || aceptar === empty) {
                            // The accept and cancel callbacks are AccionSimple with values 2 and
                            // 3, each remembered in its own slot in this order.
                            aceptar = AccionSimple(activity, 2)
                            composerImpl.updateRememberedValue(aceptar)
                        }
                        val accionAceptar = aceptar as Function0<*>
                        val activityChanged2 = composerImpl.changedInstance(activity)
                        var cancelar = composerImpl.rememberedValue()
                        if (activityChanged2 || cancelar === empty) {
                            cancelar = AccionSimple(activity, 3)
                            composerImpl.updateRememberedValue(cancelar)
                        }
                        // PermissionGuideScreen is given the Via value and both remembered
                        // callbacks.
                        composerImpl.componer { PermissionGuideScreen(via, accionAceptar as () -> Unit, cancelar as () -> Unit) }
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            // Kind 7 is the connection screen reached through kinds 1 and 3.
            7 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val empty = Composer.Empty
                    val composerImpl = composer as ComposerImpl
                    if ((changed and 3) != 2 || !composerImpl.skipping) {
                        // The same VPN status flow and default are used as in kind 4, but this
                        // screen is independent of the main screen's effects.
                        val vpn = composerImpl.componer { (activity.vpnRepository as ServicioVpn).status.collectAsState(EstadoDeLaVpn()) }
                        val faltantes = composerImpl.componer { activity.gate.missing.collectAsState(false) }
                        // This flow reads the phase from Fases.actual, while the main screen reads
                        // it from activity.descargas.
                        val fase = composerImpl.componer { Fases.actual.collectAsState() }
                        val vpnChanged = composerImpl.changed(vpn) or composerImpl.changedInstance(activity)
                        var vpnEffect = composerImpl.rememberedValue()
                        if (vpnChanged || vpnEffect === empty) {
                            // The value 7 is passed here, where kind 4 passes 8 to EfectoDeLaVpn.
                            vpnEffect = EfectoDeLaVpn(activity, vpn, null, 7)
                            composerImpl.updateRememberedValue(vpnEffect)
                        }
                        // Keyed on Unit, this effect runs once for as long as the connection
                        // screen stays composed.
                        composerImpl.componer { LaunchedEffect(Unit, vpnEffect as suspend CoroutineScope.() -> Unit) }
                        val estadoVpn = vpn.value as EstadoDeLaVpn
                        // The live missing flag is passed straight to the overlay, whereas kind 4
                        // only shows its overlay when the flag is true and passes a constant.
                        val faltan = faltantes.value as Boolean
                        val activityChanged = composerImpl.changedInstance(activity)
                        var accion = composerImpl.rememberedValue()
                        if (activityChanged || accion === empty) {
                            accion = AccionConValor(activity, 6)
                            composerImpl.updateRememberedValue(accion)
                        }
                        // The overlay's content is a ContenidoDeLaVpn built with the missing-items
                        // and phase State objects, so it can read their later values itself.
                        VpnStatusOverlay(
                            estadoVpn,
                            accion as Function1<*, *>,
                            faltan,
                            composableLambda(composerImpl, 1766326805, true, ContenidoDeLaVpn(activity, faltantes, fase, 2)),
                            composerImpl,
                            3072,
                            0,
                        )
                        composerImpl.componer { MostrarEstadoAviso() }
                        // The overlays here get 0, the same argument kind 4 passes.
                        activity.Superposiciones(0, composerImpl)
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            // Kind 8 is the outer layer of the main flow and wraps kind 2, which supplies the
            // locals for kind 4.
            8 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val composerImpl = composer as ComposerImpl
                    if ((changed and 3) != 2 || !composerImpl.skipping) {
                        composerImpl.componer { EncryptionTheme(
                            composableLambda(composerImpl, 1828215606, true, MainScreenContent(activity, 2, 0)) as @Composable () -> Unit,
                        ) }
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            // Kind 9 has no skipping check. It runs every time it is invoked, and p2 is not used.
            9 ->
                {
                    // Restarts the activity's overlays when they recompose.
                    val activity = activity
                    val composer = p1 as Composer
                    // The value 1 is passed here, where the screens of kinds 4 and 7 pass 0.
                    activity.Superposiciones(1, composer)
                }

            else ->
                {
                    // The else branch covers kind 10 and any other unlisted kind, and casts its
                    // arguments the same way as kind 0.
                    val activity = activity
                    val motivo = p1 as MotivoDeSalida
                    val detalle = p2 as String
                    // commit writes synchronously, so the prefs file is already empty before
                    // salirDelModoSeguro runs. runCatching swallows any failure, so a failed clear
                    // does not stop the later steps. The 0 passed as mode is Context.MODE_PRIVATE.
                    runCatching {
                        activity.applicationContext
                            .getSharedPreferences("etv_modo_seguro", 0)
                            .edit()
                            .clear()
                            .commit()
                    }
                    runCatching {
                        // A failure while logging is swallowed as well, so logging never blocks
                        // the exit that follows.
                        Registro.logAction("modo_seguro:sale:" + "a_mano")
                    }
                    (activity.application as? DorviVikApp)?.salirDelModoSeguro()
                    // Safe mode is left through the application only when it is an
                    // DorviVikApp. The exit task then runs as in kind 0, but with 1 as its
                    // last argument.
                    activity.lifecycleScope.launch { ConnectionNoticeAction(1, activity, motivo, detalle) }
                }
        }
        // Every branch falls through to here, so callers always receive Unit whatever the kind.
        return Unit
    }
}
