/*
 * Drives the startup load behind the splash screen and publishes its step, VPN warnings and any
 * failure through one StateFlow of InitialLoadState. startPreload launches
 * compararAlIniciarEnEstaPantalla, which runs in order: wait for the VPN tunnel, sync the panel
 * configuration, read the stored service credentials, compare the catalog, complete it with
 * CatalogSyncLambda and mark the state listo. A failure is written to the state. A closed tunnel
 * is handed to vigilarLaConexion and other failures to vigilarElFallo. Each watcher polls with
 * backoff until its check reports the problem fixed, then calls retry, which resets the state and
 * starts the whole sequence again. The load and the watcher each live in one Job field, so
 * starting a new one cancels the old one.
 */
package com.dorvivik.feature.splash

import android.content.Context
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import tunnel.TunnelMonitor
import app.catalog.sync.CatalogSyncLambda
import app.catalog.sync.InitialLoadState
import cargainicial.VpnGateResult
import com.dorvivik.core.model.UpstreamCredentials
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.EpgRepository
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.linea.LineaPorElPanel
import com.dorvivik.core.network.tmdb.TmdbService
import com.dorvivik.core.security.ServiceConfig
import com.google.gson.Gson
import reset.AccountResetter
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import app.layout.ActivationResult
import app.layout.StartupTracker
import inicio.ComoSeArregla
import app.layout.PasoInicial
import app.telemetry.PendingItems
import app.layout.ConfigState as RespuestaDelPanel
import inicio.vistaDelCatalogo
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import recuperacion.EsperaDelTunel
import app.retry.ScreenRecovery
import red.Conectividad
import app.devicekey.SecureStore
import app.devicekey.SessionTokenProvider
import app.telemetry.Telemetry
import app.vpn3.AvisoVpn
import app.vpn3.CausaTunel
import tunel.PlanDelTunel
import vpn.VpnRepository
import vpn.VpnState
import env.AppEnvironment

@HiltViewModel
class InitialLoadViewModel @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
    internal val dao: CatalogCacheDao,
    private val epgRepository: EpgRepository,
    internal val tmdbService: TmdbService,
    private val secureStore: SecureStore,
    private val gson: Gson,
    private val panelConfigRepository: PanelConfigRepository,
    private val accountResetter: AccountResetter,
    private val vpnRepository: VpnRepository,
    @ApplicationContext private val appContext: Context,
    private val lineaPorElPanel: LineaPorElPanel,
    private val sessionTokenProvider: SessionTokenProvider,
    private val sincronizacion: BackgroundSyncManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The running load. startPreload replaces it under a lock and cancels the previous job first,
     * so this field tracks at most one load.
     */
    private var cargaEnCurso: Job? = null

    /**
     * The single recovery watcher. Each new watcher cancels the one before it, and the load
     * cancels it on entry so an old watcher cannot call retry over a fresh load.
     */
    private var vigilancia: Job? = null

    /**
     * This is true only when the saved-state key holds true; a missing or null entry gives false.
     */
    private val alIniciar = savedStateHandle.get<Boolean>("alIniciar") == true

    private val _state = MutableStateFlow(InitialLoadState())
    val state: StateFlow<InitialLoadState> = _state.asStateFlow()

    // Pantalla que vigila la vuelta de la conexión cifrada para recuperarse sola.
    val vigilante = ScreenRecovery(PantallaDeError.CARGA_SIN_CONEXION_CIFRADA.id)

    /**
     * Only paso and the ultimoAvanceMs timestamp change. The note is not stored in the state.
     */
    fun avanzar(paso: PasoInicial, nota: String) {
        _state.update {
            it.copy(paso = paso, ultimoAvanceMs = System.currentTimeMillis())
        }
    }

    // Solo refresca el latido; el progreso y el texto no se guardan.
    fun update(progress: Float, text: String) {
        _state.update {
            it.copy(ultimoAvanceMs = System.currentTimeMillis())
        }
    }

    /**
     * Walks PlanDelTunel.esperasMs, using each entry as that round's timeout. Every round pauses
     * through EsperaDelTunel, starts the tunnel if needed, then waits up to that many ms for
     * Connected. It returns CONECTADO as soon as the tunnel connects. If the loop ends without a
     * connection, it returns FALLO_AL_ARRANCAR when any start threw and TIMEOUT otherwise.
     */
    suspend fun awaitVpnConnectedOrFail(): VpnGateResult {
        val inicio = System.currentTimeMillis()
        var fallaronLosArranques = false
        var intento = 0
        for (espera in PlanDelTunel.esperasMs) {
            EsperaDelTunel.esperar()
            val estado = vpnRepository.status.first().state
            // A tunnel that is already Connecting or Connected is waited on rather than started
            // again.
            if (estado != VpnState.Connecting && estado != VpnState.Connected) {
                try {
                    vpnRepository.connectTunnel("carga")
                } catch (e: Throwable) {
                    Log.w("InitialLoad", "connectTunnel en gate falló: " + e.message)
                    Telemetry.error("gate_carga", e)
                    // The flag is never cleared, so one throwing start makes the final result
                    // FALLO_AL_ARRANCAR even if later rounds only timed out.
                    fallaronLosArranques = true
                }
            } else {
                Log.i("InitialLoad", "VPN gate: túnel ya en curso (estado=$estado), solo esperar Connected")
            }

            // withTimeout signals expiry with TimeoutCancellationException, which is turned into
            // false here. Any other cancellation propagates.
            val conectado = try {
                withTimeout(espera) {
                    vpnRepository.status.first { it.state == VpnState.Connected }
                    true
                }
            } catch (e: TimeoutCancellationException) {
                false
            }
            if (conectado) {
                return VpnGateResult.CONECTADO
            }

            val info = vpnRepository.status.first()
            val transcurrido = System.currentTimeMillis() - inicio
            val enCurso = info.state == VpnState.Connecting || info.state == VpnState.Disconnecting
            // Attempts remain only if all three hold: the state is not ConfigMissing or
            // PermissionRequired, the plan has another wait, and less than 480000 ms have passed
            // since inicio.
            val quedanIntentos = !sinRemedio(info.state) &&
                intento + 1 < PlanDelTunel.esperasMs.size &&
                transcurrido < 480000L
            // Example with a plan of three waits: after the third round, intento+1 = 3 is not
            // below 3, so quedanIntentos is false. Unless the state is Connecting or
            // Disconnecting, that gives NO_SE_HA_PODIDO and the loop stops. Otherwise the warning
            // is TARDANDO from 20000 ms on and INTENTANDOLO before that.
            val aviso = if (!enCurso && !quedanIntentos) {
                AvisoVpn.NO_SE_HA_PODIDO
            } else if (transcurrido >= 20000L) {
                AvisoVpn.TARDANDO
            } else {
                AvisoVpn.INTENTANDOLO
            }
            _state.update { it.copy(avisoVpn = aviso) }
            intento++
            Log.w(
                "InitialLoad",
                "VPN gate: intento $intento/${PlanDelTunel.esperasMs.size} agotado (${espera}ms) estado=${info.state} aviso=$aviso"
            )
            if (aviso == AvisoVpn.NO_SE_HA_PODIDO) {
                break
            }
            // The 480000 ms ceiling stops the loop even while the tunnel is still Connecting.
            if (transcurrido >= 480000L) {
                Log.w("InitialLoad", "VPN gate: techo de 480000ms alcanzado")
                break
            }
        }
        return if (fallaronLosArranques) VpnGateResult.FALLO_AL_ARRANCAR else VpnGateResult.TIMEOUT
    }

    /**
     * Reports the first matching cause in priority order: missing configuration, missing
     * permission, no internet, unreachable server. If none match, the cause is CORTADA.
     */
    suspend fun causaDelTunel(): CausaTunel {
        val info = vpnRepository.status.first()
        val sinConfiguracion = info.state == VpnState.ConfigMissing
        val sinPermiso = info.state == VpnState.PermissionRequired
        val hayInternet = AppEnvironment.isOnline(appContext)
        val proveedorResponde = !info.serverUnreachable
        return when {
            sinConfiguracion -> CausaTunel.SIN_CONFIGURACION
            sinPermiso -> CausaTunel.SIN_PERMISO
            !hayInternet -> CausaTunel.SIN_INTERNET
            !proveedorResponde -> CausaTunel.PROVEEDOR_NO_RESPONDE
            else -> CausaTunel.CORTADA
        }
    }

    /**
     * Runs one full load attempt and leaves either listo or a fallo in the state. On every exit,
     * the finally block decides whether to start a failure watcher.
     */
    suspend fun compararAlIniciarEnEstaPantalla() {
        // A pending watcher is stopped so it cannot restart the load while this attempt runs.
        vigilancia?.cancel()
        val inicio = System.currentTimeMillis()
        try {
            // Clears any earlier failure and cause and empties the catalog view, so the screen
            // shows a fresh connection step.
            _state.update {
                it.copy(
                    paso = PasoInicial.CONEXION,
                    ultimoAvanceMs = System.currentTimeMillis(),
                    fallo = null,
                    causa = null,
                    conectando = true,
                    sinTunel = false,
                    catalogo = vistaDelCatalogo(emptyList(), false)
                )
            }
            // Only CONECTADO lets the load go on; TIMEOUT and FALLO_AL_ARRANCAR both count as no
            // tunnel.
            val hayTunel = awaitVpnConnectedOrFail() == VpnGateResult.CONECTADO
            if (!hayTunel) {
                Log.w(
                    "InitialLoad",
                    "comparación del inicio: FAIL-CLOSED — sin túnel no se compara ni se enseña nada"
                )
                Telemetry.logError("carga_inicial.vpn_cerrada", "al_iniciar")
                val causa = causaDelTunel()
                _state.update {
                    it.copy(
                        fallo = ActivationResult.SIN_CONEXION_SEGURA,
                        causa = causa,
                        conectando = false,
                        sinTunel = true
                    )
                }
                // The tunnel gets its own watcher here. The finally block skips
                // SIN_CONEXION_SEGURA, so no second watcher is started.
                vigilarLaConexion()
                return
            }
            _state.update { it.copy(conectando = false) }
            TunnelMonitor.checkTunnelNow()

            avanzar(PasoInicial.ORGANIZANDO, "comparando el catálogo")
            // The progress callback is empty, so panel sync progress does not reach the state.
            val resultado = panelConfigRepository.syncConfig { }
            if (resultado is PanelConfigRepository.ConfigResult.NeedsReactivation) {
                Telemetry.logError("carga_inicial.reactivacion", "al_iniciar")
                _state.update {
                    it.copy(fallo = ActivationResult.HAY_QUE_ACTIVAR, hayQueReactivar = true)
                }
                return
            }
            if (resultado is PanelConfigRepository.ConfigResult.Unresolvable) {
                Telemetry.logError("carga_inicial.cuenta_inaccesible", "al_iniciar")
                _state.update { it.copy(fallo = ActivationResult.CUENTA_INACCESIBLE) }
                return
            }

            // A null result here covers a missing config, blank JSON, a blank username or a parse
            // error.
            val credenciales = credencialesDelServicio()
            if (credenciales == null) {
                Telemetry.logError("carga_inicial.sin_config", "al_iniciar")
                _state.update { it.copy(fallo = ActivationResult.SIN_DATOS_DEL_SERVICIO) }
                return
            }

            // The provider check runs on IO alongside the sync. It is cancelled in the finally
            // block below once the sync ends or throws.
            val comprobacion = viewModelScope.launch(Dispatchers.IO) {
                elProveedorContesta()
            }
            // Once a second for as long as the sync takes, the last pending phase becomes the
            // progress text ("-" with none), only when it changed (moved from AppCoroutineBlock,
            // kind 18). It loops until cancelled below.
            val latido = viewModelScope.launch {
                // mostrado starts as null, so nothing is written while the pending list stays
                // empty. The first text appears with the first pending item. When the list empties
                // again, the text becomes "comparando: -".
                var mostrado: String? = null
                while (isActive) {
                    // The last pending item is read under the PendingItems.INSTANCE lock.
                    val actual = synchronized(PendingItems.INSTANCE) { PendingItems.items.lastOrNull() }
                    if (actual != mostrado) {
                        update(0.5f, "comparando: " + (actual ?: "-"))
                        mostrado = actual
                    }
                    delay(1_000L)
                }
            }
            // Both helper jobs are cancelled even when the sync throws, so neither outlives the
            // comparison.
            val catalogo = try {
                sincronizacion.compararAlIniciarOEntrarConLoGuardado { credenciales }
            } finally {
                comprobacion.cancel()
                latido.cancel()
            }

            // MAL means there is neither a fresh catalog nor a stored one, so the load fails with
            // SIN_CONTENIDO.
            if (catalogo == BackgroundSyncManager.InicioDelCatalogo.MAL) {
                Log.w(
                    "InitialLoad",
                    "comparación del inicio: MAL — sin catálogo guardado no hay con qué entrar"
                )
                _state.update { it.copy(fallo = ActivationResult.SIN_CONTENIDO) }
                return
            }
            val conLoGuardado = catalogo == BackgroundSyncManager.InicioDelCatalogo.CON_LO_GUARDADO
            if (conLoGuardado) {
                Log.w(
                    "InitialLoad",
                    "comparación del inicio: el proveedor no contesta — se entra con lo guardado (sigue de fondo)"
                )
            }
            // Lo último del catálogo se completa con TMDB antes de entrar (0.88 a 0.99).
            CatalogSyncLambda(this).sync()
            _state.update {
                // The view is built from the steps StartupTracker holds at this moment.
                it.copy(catalogo = vistaDelCatalogo(StartupTracker.stepsFlow.value, true))
            }
            avanzar(
                PasoInicial.LISTO,
                if (conLoGuardado) {
                    "con lo guardado a los " + (System.currentTimeMillis() - inicio) + " ms"
                } else {
                    "catálogo comparado en " + (System.currentTimeMillis() - inicio) + " ms"
                }
            )
            // The LISTO step stays on screen for 600 ms before listo turns true.
            delay(600L)
            _state.update { it.copy(listo = true) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("InitialLoad", "comparación del inicio: " + e.javaClass.simpleName)
            Telemetry.logError("carga_inicial.excepcion", "al_iniciar:" + e.javaClass.simpleName)
            _state.update { it.copy(fallo = ActivationResult.INESPERADO) }
        } finally {
            // El túnel cerrado ya tiene su propia vigilancia.
            val fallo = _state.value.fallo
            // The isActive check keeps a cancelled load, for example one replaced by startPreload,
            // from starting a watcher.
            if (coroutineContext.isActive && fallo != null && fallo != ActivationResult.SIN_CONEXION_SEGURA) {
                vigilarElFallo(fallo)
            }
        }
    }

    /**
     * Returns username, password and server URL from the stored service_config JSON. Any exception
     * inside runCatching gives null, as does a missing or blank JSON or a blank username.
     */
    suspend fun credencialesDelServicio(): Triple<String, String, String>? = runCatching {
        val json = secureStore.getString("service_config")
        if (json != null && !json.isBlank()) {
            val config = gson.fromJson(json, ServiceConfig::class.java)
            if (config != null && !config.upstreamUsername.isBlank()) {
                return@runCatching Triple(
                    config.upstreamUsername,
                    config.upstreamPassword,
                    config.upstreamServerUrl()
                )
            }
        }
        null
    }.getOrNull()

    /**
     * True only when a session is set up and the live categories load. With no stored config, Gson
     * returns null and the field access throws, so the result is false.
     */
    suspend fun elProveedorContesta(): Boolean = try {
        val json = secureStore.getString("service_config")
        val config = gson.fromJson(json, ServiceConfig::class.java)
        upstreamRepository.ensureSession(
            UpstreamCredentials(config.upstreamUsername, config.upstreamPassword, config.upstreamServerUrl())
        )
        upstreamRepository.getLiveCategories()
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Log.w("InitialLoad", "comprobación del proveedor: " + e.javaClass.simpleName)
        false
    }

    /**
     * Returns at once when already Connected. It starts the tunnel only from a resting state, then
     * waits at most 25000 ms for Connected and returns false on timeout.
     */
    suspend fun laConexionHaVuelto(): Boolean {
        val estado = vpnRepository.status.first().state
        if (estado == VpnState.Connected) {
            return true
        }
        if (estado != VpnState.Connecting && estado != VpnState.Disconnecting) {
            try {
                vpnRepository.connectTunnel("carga_vuelta")
            } catch (e: Throwable) {
                Telemetry.error("gate_carga", e)
            }
        }
        return withTimeoutOrNull(25000L) {
            vpnRepository.status.first { it.state == VpnState.Connected }
            true
        } ?: false
    }

    /**
     * True only when the stored JSON can be read and parsed and its username is not blank. A read
     * or parse failure gives false instead of throwing.
     */
    suspend fun losDatosDelServicioSeLeen(): Boolean {
        sessionTokenProvider.getSessionToken()
        val json = runCatching { secureStore.getString("service_config") }.getOrNull()
        if (json != null && !json.isBlank()) {
            val config = runCatching { gson.fromJson(json, ServiceConfig::class.java) }.getOrNull()
            val usuario = config?.upstreamUsername
            return !(usuario == null || usuario.isBlank())
        }
        return false
    }

    /**
     * UpToDate and Updated both count as a good answer. Skipped maps to SIN_RESPUESTA, so it does
     * not count as fixed.
     */
    private fun respuestaDelPanel(r: PanelConfigRepository.ConfigResult): RespuestaDelPanel = when (r) {
        is PanelConfigRepository.ConfigResult.UpToDate,
        is PanelConfigRepository.ConfigResult.Updated -> RespuestaDelPanel.BUENA
        is PanelConfigRepository.ConfigResult.NeedsReactivation -> RespuestaDelPanel.REACTIVAR
        is PanelConfigRepository.ConfigResult.Unresolvable -> RespuestaDelPanel.INACCESIBLE
        is PanelConfigRepository.ConfigResult.Skipped -> RespuestaDelPanel.SIN_RESPUESTA
    }

    // Comprobación de si el fallo ya se ha resuelto, según la forma de vigilarlo.
    suspend fun seHaArreglado(como: ComoSeArregla): Boolean = when (como.ordinal) {
        // The branches go by ordinal, so they depend on the declaration order of ComoSeArregla.
        // Ordinal 5 never reports fixed. In the && branches, the second check runs only after the
        // tunnel is back.
        0 -> laConexionHaVuelto()
        1 -> laConexionHaVuelto() &&
            respuestaDelPanel(panelConfigRepository.syncConfig()) == RespuestaDelPanel.BUENA
        2 -> losDatosDelServicioSeLeen()
        3 -> laConexionHaVuelto() && elProveedorContesta()
        4 -> laConexionHaVuelto() && lineaPorElPanel.consultar().activa == true
        5 -> false
        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * These two states are not retried by the gate, because another attempt cannot change them.
     */
    private fun sinRemedio(estado: VpnState): Boolean =
        estado == VpnState.ConfigMissing || estado == VpnState.PermissionRequired

    /**
     * Chooses how to check for a fix from the failure's ordinal, so this depends on the
     * declaration order of ActivationResult. Ordinal 3 gives CLIENTE when earlier content exists,
     * and that case starts no watcher. Otherwise it replaces the watcher with one that polls
     * seHaArreglado with backoff on the error screen derived from the failure, cause and prior
     * content, then reloads.
     */
    fun vigilarElFallo(fallo: ActivationResult) {
        val hayContenidoPrevio = _state.value.hayContenidoPrevio
        val como = when (fallo.ordinal) {
            0 -> ComoSeArregla.TUNEL
            1, 2 -> ComoSeArregla.PANEL
            3 -> if (hayContenidoPrevio) ComoSeArregla.CLIENTE else ComoSeArregla.DISCO
            4, 5 -> ComoSeArregla.PROVEEDOR
            6 -> ComoSeArregla.LINEA_POR_EL_PANEL
            else -> throw NoWhenBranchMatchedException()
        }
        // Lo que depende del cliente no se arregla solo.
        if (como == ComoSeArregla.CLIENTE) {
            return
        }
        vigilancia?.cancel()
        val pantalla = ScreenRecovery(
            PantallaDeError.deLaCarga(fallo, _state.value.causa, hayContenidoPrevio).id
        )
        vigilancia = viewModelScope.launch(Dispatchers.IO) {
            // retry runs only after retryWithBackoff returns.
            pantalla.retryWithBackoff { seHaArreglado(como) }
            retry()
        }
    }

    /**
     * Watches only for the tunnel to come back, using the shared vigilante screen, and reloads
     * once laConexionHaVuelto reports true.
     */
    fun vigilarLaConexion() {
        vigilancia?.cancel()
        vigilancia = viewModelScope.launch(Dispatchers.IO) {
            vigilante.retryWithBackoff { laConexionHaVuelto() }
            retry()
        }
    }

    /**
     * A reset failure is logged, and onDone still runs.
     */
    fun resetAndActivateAnotherCode(onDone: () -> Unit) {
        viewModelScope.launch {
            // Only the message is logged, and the callback still runs after a failure (moved from
            // AppCoroutineBlock, kind 19).
            runCatching { accountResetter.resetAccount() }.exceptionOrNull()?.let {
                Log.e("InitialLoad", "Reset antes de activar falló: " + it.message)
            }
            onDone()
        }
    }

    fun retry() {
        // Replacing the state with a default InitialLoadState clears the failure, cause, warning
        // and listo before the new load starts.
        _state.update { InitialLoadState() }
        startPreload()
    }

    fun startPreload() {
        // The lock on this view model makes the cancel and the replacement one step, so concurrent
        // calls cannot leave two loads running through this field.
        synchronized(this) {
            cargaEnCurso?.cancel()
            cargaEnCurso = viewModelScope.launch(Dispatchers.IO) {
                compararAlIniciarEnEstaPantalla()
            }
        }
    }
}
