package com.dorvivik.app

import android.app.Activity

import androidx.compose.foundation.layout.FillElement
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.ProvidedValue
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.CreationExtras

import actualizacion.ActualizacionUi
import ajustes.TamanoDelTexto
import catalogo.EstadoDeMarcas
import contenidos.ContenidoDeLaVpn
import cuenta.BloqueosUi
import cuenta.ConexionUi
import cuenta.CuentaUi
import cuenta.PermisosUi
import descargas.FaseDeDescarga
import descargas.Fases
import efectos.EfectoDeLaVpn
import inicio.InicioUi
import red.EstadoDeRed
import red.RedCaida
import red.RedSinComprobar
import registro.Registro
import salida.MotivoDeSalida
import servicio.ServicioVpn
import app.ui4.AvisosUi
import ui.Entorno
import ui.EntornoUi
import ui.IndicadorDeRed
import ui.MarcasUi
import ui.TamanoDeTexto
import ui.Tema
import ui.TextoUi
import vpn.EstadoDeConexion
import vpn.EstadoDeLaVpn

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
     * The Int argument is ignored, so this constructor always yields kind 9 with marker 0.
     */
    constructor(activity: MainActivity, ignored: Int) : this(activity, 9, 0)

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        // Each branch casts p1 and p2 to the types its kind expects, so a caller passing other
        // types gets a ClassCastException.
        when (kind) {
            0 ->
                {
                    val activity = activity
                    val motivo = p1 as MotivoDeSalida
                    val detalle = p2 as String
                    // Kind 0 passes 0 as the last TareaDeSalida argument, while the safe-mode
                    // branch passes 1.
                    a9.h0_2.o(
                        androidx.lifecycle.t0_2.f(activity),
                        null,
                        TareaDeSalida(activity, motivo, detalle, null, 0),
                        3,
                    )
                }

            1 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val composerImpl = composer as ComposerImpl
                    // When the low two bits of changed equal 2, the caller reported no change. The
                    // body then runs only if the composer still demands it, and otherwise the
                    // whole group is skipped. The same test guards every composable kind here.
                    if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                        // Kind 1 themes the connection flow (kind 3, then 7), while kind 8 themes
                        // the main flow (kind 2, then 4).
                        Tema.TemaDeLaApp(
                            s0.i_2.d(-2095323061, MainScreenContent(activity, 3, 0), composerImpl),
                            composerImpl,
                            6,
                        )
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            2 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                        val catalogo: MarcasDelCatalogo = activity.marcas
                        val estadoDeMarcas = t4.a_2.q(catalogo.getEstado(), composerImpl)
                        val tamanoDelTexto: TamanoDelTexto = activity.tamanoDelTexto
                        val tamano = t4.a_2.q(tamanoDelTexto.valor, composerImpl)
                        // These five values are visible to everything composed under kind 4.
                        val marcasProvided = MarcasUi.LocalMarcas provides (estadoDeMarcas.value as EstadoDeMarcas)
                        val clave = tamano.value as String
                        // A stored key that matches no TamanoDeTexto entry falls back to NORMAL
                        // instead of failing.
                        val encontrado = TamanoDeTexto.entries.firstOrNull { it.clave == clave }
                        val tamanoProvided = TextoUi.LocalTamanoDeTexto provides (encontrado ?: TamanoDeTexto.NORMAL)
                        val repository: AvisosRepository = activity.avisos
                        val avisosProvided = AvisosUi.LocalAvisos provides repository
                        // The main flow reads entornoPrincipal, while the connection flow in kind
                        // 3 reads entornoDeConexion.
                        val entornoProvided = EntornoUi.LocalEntorno provides (activity.entornoPrincipal.value as Entorno)
                        val comprobadorProvided = CuentaUi.LocalComprobador provides activity.comprobadorDeLaCuenta
                        k0.b_2.b(
                            arrayOf<ProvidedValue<*>>(
                                marcasProvided,
                                tamanoProvided,
                                avisosProvided,
                                entornoProvided,
                                comprobadorProvided,
                            ),
                            s0.i_2.d(-1438921098, MainScreenContent(activity, 4, 0), composerImpl),
                            composerImpl,
                            56,
                        )
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            3 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                        val repository: AvisosRepository = activity.avisos
                        // Only avisos, entorno and conexion are provided here; marcas, text size
                        // and the account checker are not set by this branch.
                        k0.b_2.b(
                            arrayOf<ProvidedValue<*>>(
                                AvisosUi.LocalAvisos provides repository,
                                EntornoUi.LocalEntorno provides (activity.entornoDeConexion.value as Entorno),
                                ConexionUi.LocalConexion provides activity.conexionActual,
                            ),
                            s0.i_2.d(-297345781, MainScreenContent(activity, 7, 0), composerImpl),
                            composerImpl,
                            56,
                        )
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            4 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val empty = Composer.Empty
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                        // Until the service emits, the vpn state reads as a fresh EstadoDeLaVpn().
                        val vpn = t4.a_2.p(
                            (activity.servicioVpn() as ServicioVpn).estado,
                            EstadoDeLaVpn(),
                            composerImpl,
                            0,
                        )
                        val conexion = (vpn.value as EstadoDeLaVpn).conexion
                        val vpnChanged = composerImpl.changedInstance(activity) or composerImpl.changed(vpn)
                        // Remembered slots are matched by position, so every rememberedValue call
                        // in this branch must run in the same order on each recomposition. This
                        // effect is rebuilt when the activity or the vpn state holder changes, or
                        // on first composition while the slot still holds Composer.Empty.
                        var conexionEffect = composerImpl.rememberedValue()
                        if (vpnChanged || conexionEffect === empty) {
                            conexionEffect = EfectoDeEstado(activity, vpn, null, 0)
                            composerImpl.updateRememberedValue(conexionEffect)
                        }
                        k0.k0_2.f(conexion, composerImpl, conexionEffect as Function2<*, *, *>)
                        val vpnChanged2 = composerImpl.changed(vpn) or composerImpl.changedInstance(activity)
                        var vpnEffect = composerImpl.rememberedValue()
                        if (vpnChanged2 || vpnEffect === empty) {
                            vpnEffect = EfectoDeLaVpn(activity, vpn, null, 8)
                            composerImpl.updateRememberedValue(vpnEffect)
                        }
                        k0.k0_2.f(Unit, composerImpl, vpnEffect as Function2<*, *, *>)

                        val sinComprobar = RedSinComprobar
                        // Until the monitor reports, the network state reads as RedSinComprobar.
                        val red = t4.a_2.p(activity.monitorDeRed().estado, sinComprobar, composerImpl, 48)
                        val estadoDeRed = red.value as EstadoDeRed
                        val redChanged = composerImpl.changed(red) or composerImpl.changedInstance(activity)
                        var redEffect = composerImpl.rememberedValue()
                        if (redChanged || redEffect === empty) {
                            redEffect = EfectoDeEstado(activity, red, null, 1)
                            composerImpl.updateRememberedValue(redEffect)
                        }
                        k0.k0_2.f(estadoDeRed, composerImpl, redEffect as Function2<*, *, *>)

                        composerImpl.startReplaceableGroup(1890788296)
                        // Composition fails with IllegalStateException when no ViewModelStoreOwner
                        // is in scope.
                        val viewModelStoreOwner = t3.a_2.a(composerImpl)
                            ?: throw IllegalStateException(
                                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner",
                            )
                        val factory = v4.r_2.w(viewModelStoreOwner, composerImpl)
                        composerImpl.startReplaceableGroup(1729797275)
                        // Owners without a default factory get CreationExtras.Empty, so the
                        // factory receives no extras from them.
                        val extras: CreationExtras =
                            if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                                viewModelStoreOwner.defaultViewModelCreationExtras
                            } else {
                                CreationExtras.Empty
                            }
                        val viewModel = s6.c_2.r(
                            UpdateViewModel::class.java,
                            viewModelStoreOwner,
                            factory,
                            extras,
                            composerImpl,
                        )
                        // These close the inner and then the outer replaceable group opened above,
                        // and they must stay balanced with those starts.
                        composerImpl.endReplaceableGroup()
                        composerImpl.endReplaceableGroup()
                        val model = viewModel as UpdateViewModel
                        val lifecycleOwner = composerImpl.consume(q3.a_2.a) as LifecycleOwner
                        val modelChanged = composerImpl.changedInstance(model) or
                            composerImpl.changedInstance(activity) or
                            composerImpl.changed(vpn)
                        var modelEffect = composerImpl.rememberedValue()
                        if (modelChanged || modelEffect === empty) {
                            modelEffect = EfectoDeActualizacion(model, activity, vpn, null)
                            composerImpl.updateRememberedValue(modelEffect)
                        }
                        k0.k0_2.f(Unit, composerImpl, modelEffect as Function2<*, *, *>)
                        val ownerChanged = composerImpl.changedInstance(model) or
                            composerImpl.changedInstance(activity) or
                            composerImpl.changed(vpn) or
                            composerImpl.changedInstance(lifecycleOwner)
                        var observer = composerImpl.rememberedValue()
                        // The observer is also rebuilt when the LifecycleOwner changes, so it
                        // always holds the current owner rather than one from an earlier
                        // composition.
                        if (ownerChanged || observer === empty) {
                            observer = ObservadorDelCiclo(lifecycleOwner, model, activity, vpn, 0)
                            composerImpl.updateRememberedValue(observer)
                        }
                        k0.k0_2.b(lifecycleOwner, observer as Function1<*, *>, composerImpl)

                        val repository: PanelConfigRepository = activity.panelConfigRepository
                        // Expired account, invalid session, missing dependencies and blocked line
                        // all read as false until their flows emit.
                        val cuentaVencida = t4.a_2.p(repository.getAccountExpired(), false, composerImpl, 48)
                        val repository1: PanelConfigRepository = activity.panelConfigRepository
                        val sesionInvalida = t4.a_2.p(repository1.getSessionInvalid(), false, composerImpl, 48)
                        val desvinculado = t4.a_2.q(DispositivoDesvinculado.confirmado, composerImpl)
                        val faltantes = t4.a_2.p(activity.dependencias().missing, false, composerImpl, 48)
                        val repository2: PanelConfigRepository = activity.panelConfigRepository
                        val lineaBloqueada = t4.a_2.p(repository2.getLineaBloqueada(), false, composerImpl, 48)
                        val updateState = t4.a_2.q(activity.updateStateHolder.state, composerImpl)
                        val reproduciendo = t4.a_2.q(activity.reproduccion.activa, composerImpl)
                        val fase = t4.a_2.q(activity.descargas().fase, composerImpl)

                        // Playback defers the block. With a forced update and a LISTA phase,
                        // bloqueaPorActualizacion is false while playing and becomes true once
                        // playback stops. Because && binds tighter than ||, a FALLO phase blocks
                        // only outside the test channel.
                        val obligatoria = ModoDeActualizacion.Modo.OBLIGATORIA
                        val esObligatoria = ModoDeActualizacion.de(updateState.value as UpdateState) == obligatoria
                        val faseActual = fase.value as FaseDeDescarga
                        val estaReproduciendo = reproduciendo.value as Boolean
                        val esDeLasPruebas = CanalDePruebas.esDeLasPruebas(updateState.value as UpdateState)
                        // A forced update blocks the app once its download is ready or has failed outside the test channel.
                        val bloqueaPorActualizacion = esObligatoria && !estaReproduciendo &&
                            (faseActual == FaseDeDescarga.LISTA || faseActual == FaseDeDescarga.FALLO && !esDeLasPruebas)

                        val instalarAlTerminar = t4.a_2.q(activity.descargas().instalarAlTerminar, composerImpl)
                        val descarga = t4.a_2.q(activity.descargas().descarga, composerImpl)
                        val version = t4.a_2.q(activity.descargas().version, composerImpl)
                        val descargaKeys = arrayOf<Any?>(
                            instalarAlTerminar.value as Boolean,
                            descarga.value as DownloadState,
                            reproduciendo.value as Boolean,
                            version.value as String?,
                        )
                        val descargaChanged = composerImpl.changed(descarga) or
                            composerImpl.changed(instalarAlTerminar) or
                            composerImpl.changed(reproduciendo) or
                            composerImpl.changed(version) or
                            composerImpl.changed(updateState) or
                            composerImpl.changedInstance(activity)
                        var descargaEffect = composerImpl.rememberedValue()
                        if (descargaChanged || descargaEffect === empty) {
                            descargaEffect = EfectoDeDescarga(
                                activity,
                                descarga,
                                instalarAlTerminar,
                                reproduciendo,
                                version,
                                updateState,
                                null,
                            )
                            composerImpl.updateRememberedValue(descargaEffect)
                        }
                        k0.k0_2.g(descargaKeys, descargaEffect as Function2<*, *, *>, composerImpl)

                        val suggest = updateState.value as? UpdateState.Suggest
                        val apk: ApkInfo? = suggest?.apk
                        // versionCode comes from a Suggest apk, else from a Force apk. It is null
                        // for any other state, or when neither carries an apk.
                        val versionCode: Long? =
                            if (apk != null) {
                                apk.versionCode
                            } else {
                                (updateState.value as? UpdateState.Force)?.apk?.versionCode
                            }
                        val esObligatoria2 = ModoDeActualizacion.de(updateState.value as UpdateState) == obligatoria
                        val faseActual2 = fase.value as FaseDeDescarga
                        val esDeLasPruebas2 = CanalDePruebas.esDeLasPruebas(updateState.value as UpdateState)
                        // The first test repeats the forced-update condition without the playback
                        // check, so mostrarActualizacion is true for a forced update in LISTA even
                        // while playing. Otherwise it is true only for a non-forced update whose
                        // download is ReadyToInstall with instalarAlTerminar set. The same
                        // download with instalarAlTerminar false gives false.
                        val mostrarActualizacion: Boolean =
                            if (!esObligatoria2 ||
                                faseActual2 != FaseDeDescarga.LISTA &&
                                (faseActual2 != FaseDeDescarga.FALLO || esDeLasPruebas2)
                            ) {
                                val install = descarga.value as? DownloadState.ReadyToInstall
                                (instalarAlTerminar.value as Boolean) && install != null &&
                                    ModoDeActualizacion.de(updateState.value as UpdateState) != obligatoria
                            } else {
                                true
                            }
                        val reproduciendoKey = reproduciendo.value as Boolean
                        val versionChanged = composerImpl.changed(versionCode) or
                            composerImpl.changed(mostrarActualizacion) or
                            composerImpl.changed(reproduciendo)
                        var versionEffect = composerImpl.rememberedValue()
                        if (versionChanged || versionEffect === empty) {
                            versionEffect = EfectoDeVersion(versionCode, mostrarActualizacion, reproduciendo, null, 1)
                            composerImpl.updateRememberedValue(versionEffect)
                        }
                        k0.k0_2.d(
                            versionCode,
                            mostrarActualizacion,
                            reproduciendoKey,
                            versionEffect as Function2<*, *, *>,
                            composerImpl,
                        )

                        // Any conexion value other than Connected counts as disconnected.
                        val desconectada = (vpn.value as EstadoDeLaVpn).conexion != EstadoDeConexion.Connected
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
                        k0.k0_2.g(bloqueoKeys, bloqueoEffect as Function2<*, *, *>, composerImpl)

                        // Full-size box holding the current screen.
                        val fillMaxSize: FillElement = androidx.compose.foundation.layout.d_2.c
                        val measurePolicy = v.o_2.d(w0.b_2.a)
                        val compositeKeyHash = composerImpl.compoundKeyHash
                        val localMap = composerImpl.currentCompositionLocalMap
                        val modifier = w0.n_2.b(composerImpl, fillMaxSize)
                        val constructor = v1.e_2.b
                        // Creates the box node on first composition and reuses it afterwards. The
                        // endNode after the overlays closes it, so every screen branch below stays
                        // inside this node.
                        composerImpl.startReusableNode()
                        if (composerImpl.inserting) {
                            composerImpl.createNode(constructor)
                        } else {
                            composerImpl.useNode()
                        }
                        k0.b_2.p(measurePolicy, composerImpl, v1.e_2.e)
                        k0.b_2.p(localMap, composerImpl, v1.e_2.d)
                        val setCompositeKeyHash = v1.e_2.f
                        // The key hash is written only on insertion or when it differs from the
                        // remembered one, so an unchanged hash is not rewritten on each
                        // recomposition.
                        if (composerImpl.inserting || composerImpl.rememberedValue() != compositeKeyHash) {
                            i4.a_2.w(compositeKeyHash, composerImpl, compositeKeyHash, setCompositeKeyHash)
                        }
                        k0.b_2.p(modifier, composerImpl, v1.e_2.c)

                        // A blocked line wins over everything, even an invalid session. Missing
                        // dependencies and a forced update both give way to an invalid session,
                        // which then falls through to the home screen. For example, faltantes and
                        // sesionInvalida both true shows PantallaDeInicio with invalida set.
                        if (lineaBloqueada.value as Boolean) {
                            // Each screen branch has its own group key, so slots from one branch
                            // are never reused by another.
                            composerImpl.startReplaceGroup(-225840867)
                            BloqueosUi.LineaBloqueada(0, composerImpl)
                            composerImpl.endReplaceGroup()
                        } else if ((faltantes.value as Boolean) && !(sesionInvalida.value as Boolean)) {
                            composerImpl.startReplaceGroup(-224814922)
                            val estadoVpn = vpn.value as EstadoDeLaVpn
                            val activityChanged = composerImpl.changedInstance(activity)
                            var accion = composerImpl.rememberedValue()
                            if (activityChanged || accion === empty) {
                                accion = AccionConValor(activity, 2)
                                composerImpl.updateRememberedValue(accion)
                            }
                            ConexionUi.PantallaDeConexion(
                                estadoVpn,
                                accion as Function1<*, *>,
                                true,
                                s0.i_2.d(-1789091230, MainScreenContent(activity, 6, 0), composerImpl),
                                composerImpl,
                                3456,
                                0,
                            )
                            composerImpl.endReplaceGroup()
                        } else if (bloqueaPorActualizacion && !(sesionInvalida.value as Boolean)) {
                            composerImpl.startReplaceGroup(-223434058)
                            // A download that is ReadyToInstall shows the forced-update screen
                            // whatever the phase.
                            if (t4.a_2.q(activity.descargas().descarga, composerImpl).value !is DownloadState.ReadyToInstall) {
                                val faseVisible = fase.value as FaseDeDescarga
                                if (faseVisible != FaseDeDescarga.LISTA && faseVisible != FaseDeDescarga.FALLO) {
                                    composerImpl.startReplaceGroup(-1808210577)
                                    val estadoVpn = vpn.value as EstadoDeLaVpn
                                    val activityChanged = composerImpl.changedInstance(activity)
                                    var accion = composerImpl.rememberedValue()
                                    if (activityChanged || accion === empty) {
                                        accion = AccionConValor(activity, 3)
                                        composerImpl.updateRememberedValue(accion)
                                    }
                                    ConexionUi.PantallaDeConexion(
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
                                    composerImpl.startReplaceGroup(-220095420)
                                    PantallasDeActualizacion.Obligatoria(null, composerImpl, 0)
                                    composerImpl.endReplaceGroup()
                                }
                            } else {
                                // Both paths that show the forced-update screen share one group
                                // key.
                                composerImpl.startReplaceGroup(-220095420)
                                PantallasDeActualizacion.Obligatoria(null, composerImpl, 0)
                                composerImpl.endReplaceGroup()
                            }
                            composerImpl.endReplaceGroup()
                        } else {
                            composerImpl.startReplaceGroup(-218880530)
                            val estadoVpn = vpn.value as EstadoDeLaVpn
                            // vencida and vencidaKey are both read in this composition, so the key
                            // passed alongside the producer always matches the flag shown on the
                            // home screen.
                            val vencida = cuentaVencida.value as Boolean
                            val vencidaKey = cuentaVencida.value as Boolean
                            val activityChanged = composerImpl.changedInstance(activity)
                            var productor = composerImpl.rememberedValue()
                            if (activityChanged || productor === empty) {
                                productor = androidx.lifecycle.k0_2(activity, null, 5)
                                composerImpl.updateRememberedValue(productor)
                            }
                            val mensaje = k0.b_2.l(
                                null,
                                vencidaKey,
                                productor as Function2<*, *, *>,
                                composerImpl,
                                6,
                            ).value as String?
                            val invalida = sesionInvalida.value as Boolean
                            val confirmado = desvinculado.value as Boolean
                            val activityChanged2 = composerImpl.changedInstance(activity)
                            var accion = composerImpl.rememberedValue()
                            // Each action is remembered in its own slot and rebuilt only when the
                            // activity instance changes.
                            if (activityChanged2 || accion === empty) {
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
                            ActualizacionUi.Aviso(null, composerImpl, 0)
                            AvisosDeActualizacion.Aviso(null, composerImpl, 0)
                            val reproduccion = activity.reproduccion
                            // The second argument is true on any of the following: invalid
                            // session, unlinked device, expired account, blocked line, a
                            // connection other than Connected, or any network state other than
                            // RedSinComprobar.
                            Tema.CapaDeReproduccion(
                                t4.a_2.q(reproduccion.activa, composerImpl).value as Boolean,
                                (sesionInvalida.value as Boolean) ||
                                    (desvinculado.value as Boolean) ||
                                    (cuentaVencida.value as Boolean) ||
                                    (lineaBloqueada.value as Boolean) ||
                                    (vpn.value as EstadoDeLaVpn).conexion != EstadoDeConexion.Connected ||
                                    (red.value as EstadoDeRed) != sinComprobar,
                                composerImpl,
                                0,
                            )
                            composerImpl.endReplaceGroup()
                        }
                        // These run after the screen branch, so the network indicator, notices,
                        // update dialog, exit dialog and overlays are composed whichever screen
                        // was chosen. The indicator is flagged only for RedCaida.
                        IndicadorDeRed.Indicador(0, 0, composerImpl, null, (red.value as EstadoDeRed) == RedCaida)
                        AvisosUi.Avisos(0, composerImpl)
                        ActualizacionUi.Dialogo(0, composerImpl)
                        // salidaVisible is read on every recomposition of this branch, so toggling
                        // it redraws the exit dialog.
                        val salidaVisible = activity.salidaVisible.value as Boolean
                        val activityChanged = composerImpl.changedInstance(activity)
                        var cerrar = composerImpl.rememberedValue()
                        if (activityChanged || cerrar === empty) {
                            cerrar = AccionSimple(activity, 1)
                            composerImpl.updateRememberedValue(cerrar)
                        }
                        BloqueosUi.DialogoDeSalida(salidaVisible, cerrar as Function0<*>, composerImpl, 0)
                        activity.Superposiciones(0, composerImpl)
                        composerImpl.endNode()
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            5 ->
                {
                    val activity = activity
                    val actividad = p1 as Activity
                    val motivo = p2 as String
                    activity.salidaDeDorviVik.salir(actividad, motivo, androidx.room.k1_2(18))
                }

            6 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val empty = Composer.Empty
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                        // Accept and cancel are remembered separately, each rebuilt only when the
                        // activity instance changes.
                        val via: InstallPermissionGuide.Via = activity.guiaDeInstalacion().via
                        val activityChanged = composerImpl.changedInstance(activity)
                        var aceptar = composerImpl.rememberedValue()
                        if (activityChanged || aceptar === empty) {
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
                        PermisosUi.GuiaDePermisos(via, accionAceptar, cancelar as Function0<*>, composerImpl, 0)
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            7 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val empty = Composer.Empty
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                        val vpn = t4.a_2.p(
                            (activity.servicioVpn() as ServicioVpn).estado,
                            EstadoDeLaVpn(),
                            composerImpl,
                            0,
                        )
                        val faltantes = t4.a_2.p(activity.dependencias().missing, false, composerImpl, 48)
                        // This flow reads the phase from Fases.actual, while the main screen reads
                        // it from activity.descargas().
                        val fase = t4.a_2.q(Fases.actual, composerImpl)
                        val vpnChanged = composerImpl.changed(vpn) or composerImpl.changedInstance(activity)
                        var vpnEffect = composerImpl.rememberedValue()
                        if (vpnChanged || vpnEffect === empty) {
                            vpnEffect = EfectoDeLaVpn(activity, vpn, null, 7)
                            composerImpl.updateRememberedValue(vpnEffect)
                        }
                        k0.k0_2.f(Unit, composerImpl, vpnEffect as Function2<*, *, *>)
                        val estadoVpn = vpn.value as EstadoDeLaVpn
                        val faltan = faltantes.value as Boolean
                        val activityChanged = composerImpl.changedInstance(activity)
                        var accion = composerImpl.rememberedValue()
                        if (activityChanged || accion === empty) {
                            accion = AccionConValor(activity, 6)
                            composerImpl.updateRememberedValue(accion)
                        }
                        // The missing-dependencies flag is passed through here, whereas the main
                        // screen passes a fixed true or false.
                        ConexionUi.PantallaDeConexion(
                            estadoVpn,
                            accion as Function1<*, *>,
                            faltan,
                            s0.i_2.d(1766326805, ContenidoDeLaVpn(activity, faltantes, fase, 2), composerImpl),
                            composerImpl,
                            3072,
                            0,
                        )
                        AvisosUi.Avisos(0, composerImpl)
                        activity.Superposiciones(0, composerImpl)
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            8 ->
                {
                    val activity = activity
                    val composer = p1 as Composer
                    val changed = p2 as Int
                    val composerImpl = composer as ComposerImpl
                    if (composerImpl.shouldExecute((changed and 3) != 2, changed and 1)) {
                        Tema.TemaDeLaApp(
                            s0.i_2.d(1828215606, MainScreenContent(activity, 2, 0), composerImpl),
                            composerImpl,
                            6,
                        )
                    } else {
                        composerImpl.skipToGroupEnd()
                    }
                }

            9 ->
                {
                    // Restarts the activity's overlays when they recompose.
                    val activity = activity
                    val composer = p1 as Composer
                    activity.Superposiciones(k0.b_2.r(1), composer)
                }

            else ->
                {
                    val activity = activity
                    val motivo = p1 as MotivoDeSalida
                    val detalle = p2 as String
                    // Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously, so the
                    // safe-mode preferences are cleared on disk before the exit task starts.
                    // runCatching keeps a failure here from stopping the exit.
                    runCatching {
                        activity.applicationContext
                            .getSharedPreferences("etv_modo_seguro", 0)
                            .edit()
                            .clear()
                            .commit()
                    }
                    // A failed log write is swallowed for the same reason.
                    runCatching {
                        Registro.evento("modo_seguro:sale:" + "a_mano")
                    }
                    (activity.application as? DorviVikApp)?.salirDelModoSeguro()
                    // Safe mode is left through the application only when it is an
                    // DorviVikApp. The exit task then runs as in kind 0, but with 1 as its
                    // last argument.
                    a9.h0_2.o(
                        androidx.lifecycle.t0_2.f(activity),
                        null,
                        TareaDeSalida(activity, motivo, detalle, null, 1),
                        3,
                    )
                }
        }
        return Unit
    }
}
