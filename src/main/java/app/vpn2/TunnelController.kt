/*
 * Drives the WireGuard tunnel for the VPN repository: it decides whether to mount, picks the peer,
 * mounts with time limits and turns backend state into app connection states. connectTunnel passes
 * foreground, restart, config, permission and remount checks, then picks a peer through
 * selectPoolPeer. selectPoolPeer may fall back to queryGate or to the .conf peer. The mount then
 * runs under a 15 s limit, and a 20 s watchdog calls refreshState afterwards. refreshState reads
 * the backend state and handshake age and writes the result into runtimeStore. Methods share
 * failureCount, connectStartMillis, watchdogJob and runtimeStore's saludoPerdido and
 * ultimaActualizacion flags, and coroutines started in init react to state changes, including
 * attempts stuck for 60 s.
 */
package app.vpn2

import android.content.Context
import android.net.VpnService
import android.os.SystemClock
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.diagnostics.ReportThrottle
import app.lifecycle.AppForeground
import com.dorvivik.app.RestartManager
import tunnel.TunnelMonitor
import app.node.CurrentNode
import app.recovery.AddressGuard
import app.vpn3.ConnectionPhase
import app.vpn3.HealthAction
import app.vpn3.RemountChecker
import app.vpn3.RemountDecision
import app.vpn3.TraceCollector
import app.telemetry.Telemetry
import vpn.ConnectionInfo
import vpn.VpnRepository
import vpn.VpnState
import android.net.Uri
import vpn.ConfigParser
import vpn.PeerOverride
import vpn.TunnelManager
import com.dorvivik.core.network.health.ComprobacionDelTunel
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.dorvivik.core.network.panel.puerta.NodoProbado
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.puerta.ReglasDeLaPuerta
import com.dorvivik.core.network.panel.vpnpool.VpnPeerTarget
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import com.wireguard.android.backend.BackendException
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Orquesta la conexión: elige el peer del pool y gestiona el ciclo de vida del túnel
 * a través del [TunnelManager].
 */
class TunnelController(
    val context: Context,
    val preferencesRepository: ConfigRepository,
    val runtimeStore: VpnStateHolder,
    wireGuardConfigParser: ConfigParser,
    val backendAdapter: TunnelManager,
    private val vpnPool: VpnPoolRepository,
    private val puertaDelPanel: PuertaDelPanel,
    private val comprobacionDelTunel: ComprobacionDelTunel,
) : VpnRepository {

    /**
     * The periodic refresh loop started after a mount. Every path that tears down or restarts the
     * tunnel cancels it first, so an old loop cannot keep calling refreshState.
     */
    @Volatile private var watchdogJob: Job? = null

    /** Intentos seguidos contra el pool; al agotarlo se consulta la puerta del panel o se vuelve al .conf. */
    @Volatile private var failureCount = 0

    /** Cuándo empezó el intento de conexión actual. */
    @Volatile private var connectStartMillis: Long = 0L

    /** `true` mientras una consulta a la puerta del panel va en curso. */
    @Volatile var pauseStuckDetection = false

    /**
     * A trace collector shared through RemountChecker. connectTunnel records one entry per attempt
     * and refreshState flushes the pending entries to the log.
     */
    private val statsTracker: TraceCollector = RemountChecker.traces

    /**
     * SupervisorJob keeps a failing child, such as the pool refresh or the panel check, from
     * cancelling its sibling coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Vigila los intentos que se quedan más de 60 s a medias.
        scope.launch {
            // collectLatest cancels the pending 60 s delay whenever a new state arrives, so
            // recovery fires only if the state stays Connecting or Disconnecting for a full
            // minute.
            runtimeStore.stateFlow.collectLatest { status ->
                val phase = when (status.connectionState) {
                    VpnState.Connecting -> ConnectionPhase.CONECTANDO
                    VpnState.Disconnecting -> ConnectionPhase.DESCONECTANDO
                    else -> return@collectLatest
                }
                delay(60_000L)
                // A stuck Connecting state is treated as a missing handshake, which marks the
                // greeting as lost. A stuck Disconnecting state is simply forced to disconnected.
                recoverStuckState(
                    phase,
                    if (phase == ConnectionPhase.CONECTANDO) HealthAction.SIN_SALUDO else HealthAction.DESCONECTADA,
                )
            }
        }
        // Syncs the runtime state with the backend once at construction.
        scope.launch { refreshState() }
        scope.launch { VpnConfigLambda(this@TunnelController).collectConfirmedDevices(scope) }
        // The panel's node pool, asked once the tunnel is up (looked at every 2 s, for 30 s at most
        // from the first connection attempt).
        scope.launch {
            // Suspends until the first connection attempt starts or a connection already exists.
            runtimeStore.stateFlow.first { it.connectionState == VpnState.Connecting || it.connectionState == VpnState.Connected }
            // 15 checks spaced 2 s apart give the 30 s window. If the tunnel is never Connected in
            // that time, the pool is not refreshed by this coroutine.
            for (intento in 0 until 15) {
                if (runtimeStore.stateFlow.value.connectionState == VpnState.Connected) {
                    // Pool refresh errors are swallowed. The coroutine ends after this single
                    // refresh.
                    runCatching { vpnPool.refresh() }
                    break
                }
                delay(2_000L)
            }
        }
    }

    /**
     * A missing imported config overrides whatever the runtime holder reports.
     */
    override val state: Flow<VpnState> = combine(
        preferencesRepository.configFlow,
        runtimeStore.stateFlow,
    ) { settings, status -> if (settings.hasImportedConfig) status.connectionState else VpnState.ConfigMissing }.flowOn(Dispatchers.IO)

    override val status: Flow<ConnectionInfo> =
        combine(preferencesRepository.configFlow, runtimeStore.stateFlow, SnapshotCombiner(this)).flowOn(Dispatchers.IO)

    /**
     * Tears down an attempt that has been stuck too long. The telemetry runs inside runCatching so
     * a logging error cannot stop the teardown. The watchdog is cancelled before the interface
     * goes down, and the final state depends on the action.
     */
    suspend fun recoverStuckState(estado: ConnectionPhase, accion: HealthAction) {
        Log.w(TAG, "intento atascado en $estado más de 60 s → $accion")
        runCatching {
            // Each phase gets its own telemetry key. OTRO never reaches here from the init
            // watcher, which only maps the two transitional states.
            val clave = when (estado) {
                ConnectionPhase.CONECTANDO -> "recuperacion:conexion:CONECTANDO_ATASCADO:1:relanza"
                ConnectionPhase.DESCONECTANDO -> "recuperacion:conexion:DESCONECTANDO_ATASCADO:1:relanza"
                ConnectionPhase.OTRO -> "recuperacion:conexion:OTRO:1:nada"
            }
            Telemetry.logAction(clave)
            // Colons are replaced so the endpoint fits the key=value detail format, for example
            // "host:51820" becomes "host_51820". With no endpoint the value is "-".
            val nodo = CurrentNode.endpoint?.replace(':', '_') ?: "-"
            Telemetry.logActionWithFields("vpn.intento_atascado", "detalle" to "estado=$estado;s=60;nodo=$nodo")
        }
        watchdogJob?.cancel()
        bringInterfaceDown("intento atascado")
        when (accion) {
            HealthAction.SIN_SALUDO -> {
                // Setting saludoPerdido makes the next connectTunnel read it as failover and
                // advance to the next pool server.
                runtimeStore.saludoPerdido = true
                runtimeStore.update(VpnState.Disconnected, turnDown = true)
            }
            HealthAction.DESCONECTADA -> runtimeStore.disconnected()
            HealthAction.NADA -> Unit
        }
    }

    /** Texto de diagnóstico de un fallo del backend WireGuard, con su causa raíz. */
    private fun describeFailure(operacion: String, error: Throwable): String {
        // Follows the cause chain until cause is null, so root is the innermost exception, or
        // error itself when it has no cause.
        val root = generateSequence(error) { it.cause }.last()
        // BackendException output puts reason, format, message and type in that order. Other
        // errors put type before message, for example "WG/connect | type=java.io.IOException |
        // message=x | rootType=…".
        val builder = StringBuilder("WG/").append(operacion)
        if (error is BackendException) {
            builder.append(" | reason=")
            builder.append(error.reason.name)
            val format = error.format
            if (format.isNotEmpty()) {
                builder.append(" | format=")
                builder.append(format.joinToString(",") { it.toString() })
            }
            error.message?.takeUnless { it.isBlank() }?.let {
                builder.append(" | message=")
                builder.append(it)
            }
            builder.append(" | type=")
            builder.append(error.javaClass.name)
        } else {
            builder.append(" | type=")
            builder.append(error.javaClass.name)
            error.message?.takeUnless { it.isBlank() }?.let {
                builder.append(" | message=")
                builder.append(it)
            }
        }
        // Identity check, so the root section is added only when a distinct cause exists.
        if (root !== error) {
            builder.append(" | rootType=")
            builder.append(root.javaClass.name)
            root.message?.takeUnless { it.isBlank() }?.let {
                builder.append(" | rootMessage=")
                builder.append(it)
            }
        }
        return builder.toString()
    }

    /** Baja la interfaz sin esperar más de 5 s; devuelve si la bajada terminó a tiempo. */
    private suspend fun bringInterfaceDown(motivo: String): Boolean {
        AddressGuard.beforeTeardown({ true }) { }
        // runWithTimeout yields false when the down call has not finished within 5000 ms. Callers
        // in this class carry on with their next steps either way.
        val bajada = TimeoutRunner.runWithTimeout(scope, 5000L) { backendAdapter.down(motivo) }
        if (!bajada) {
            Log.w(TAG, "bajar la interfaz ($motivo): no ha vuelto en 5 s, se sigue")
        }
        return bajada
    }

    /**
     * Elige el peer del pool para el intento. Con [avanzar] pasa al siguiente servidor;
     * devuelve `null` para usar el peer del .conf.
     */
    private suspend fun selectPoolPeer(avanzar: Boolean): PeerOverride? {
        // A fresh attempt resets the consecutive-failure count. A failover attempt adds one to it.
        if (!avanzar) {
            failureCount = 0
        } else {
            failureCount++
        }
        // An unreadable cached list counts as an empty pool.
        val servidores = try {
            vpnPool.cachedList().size
        } catch (e: Throwable) {
            0
        }
        val fallos = failureCount
        // Example: with 3 servers, the third consecutive failover gives fallos=3, which reaches
        // the limit. If the gate returns a peer, it is used. Otherwise the counter resets and the
        // .conf peer is used, so the next cycle starts again from zero.
        if (servidores > 0 && fallos >= servidores) {
            val desdeLaPuerta = queryGateIfDue()
            if (desdeLaPuerta != null) {
                failureCount = 0
                return desdeLaPuerta
            }
            Log.w(
                TAG,
                "el pool ha fallado $failureCount veces con $servidores servidor(es) — vuelvo al peer del .conf (conocido bueno)",
            )
            failureCount = 0
            return null
        }
        // With an empty pool, every failover asks the gate, subject to its own due check.
        if (avanzar && servidores == 0) {
            val desdeLaPuerta = queryGateIfDue()
            if (desdeLaPuerta != null) {
                failureCount = 0
                return desdeLaPuerta
            }
        }
        // Failover moves to the next server, or keeps the current one if there is no next. A fresh
        // attempt goes back to the best-ranked server.
        val target: VpnPeerTarget? = try {
            if (avanzar) {
                vpnPool.advanceToNext() ?: vpnPool.currentTarget()
            } else {
                vpnPool.resetToBest()
            }
        } catch (e: Throwable) {
            Log.w(TAG, "pool ilegible (${e.message}) — sigo con el .conf")
            null
        }
        // A null target falls back to the .conf peer without touching failureCount.
        if (target == null) return null
        val direccion = withContext(Dispatchers.IO) { VpnConfigLambda(this@TunnelController).currentTunnelAddress() }
        // Solo se descarta si ambas direcciones se conocen y no coinciden.
        var coincide = true
        // The entry counts as a match unless both the panel address and the device address
        // normalize to non-null values that differ.
        val delPanel = AddressGuard.normalize(target.addressCidr)
        if (delPanel != null) {
            val deEste = AddressGuard.normalize(direccion)
            if (deEste != null) {
                coincide = delPanel == deEste
            }
        }
        if (!coincide) {
            Log.w(
                POOL_TAG,
                "entrada DESCARTADA: el panel manda la dirección ${AddressGuard.normalize(target.addressCidr)}" +
                    " y la de este dispositivo es ${AddressGuard.normalize(direccion)} — vuelvo al .conf",
            )
            // A mismatch resets the counter, so the .conf peer starts a new cycle.
            failureCount = 0
            return null
        }
        // Copies every field of the pool target into the override that replaces the .conf peer for
        // this mount.
        return PeerOverride(
            target.endpoint,
            target.serverPublicKey,
            target.allowedIps,
            target.name,
            target.mtu,
            target.dns,
            target.presharedKey,
            target.persistentKeepalive,
        )
    }

    /**
     * Cancels the watchdog before the teardown so it cannot refresh mid-wipe. It then clears the
     * whole encrypted datastore and reports ConfigMissing.
     */
    override suspend fun clearConfig() {
        watchdogJob?.cancel()
        bringInterfaceDown("borrar la configuración")
        preferencesRepository.context.encryptionVpnDataStore.edit { it.clear() }
        runtimeStore.update(VpnState.ConfigMissing)
    }

    /**
     * Levanta el túnel. [origen] identifica quién lo pide; [reintento] indica que el intento
     * anterior falló y hay que avanzar en el pool.
     */
    override suspend fun connectTunnel(origen: String, reintento: Boolean) {
        // An unlinked device is stopped before any other check.
        if (stopIfUnlinked()) return
        if (!AppForeground.isForeground.value) {
            Log.w(TAG, "connectTunnel($origen) evitado: la app no está delante")
            val ahora = SystemClock.elapsedRealtime()
            // Como mucho un aviso por minuto.
            if (ReportThrottle.lastBackgroundSkipAt == 0L || ahora - ReportThrottle.lastBackgroundSkipAt >= 60000L) {
                ReportThrottle.lastBackgroundSkipAt = ahora
                runCatching { Telemetry.logAction("vpn_remontaje:evitado:fondo") }
            }
            return
        }
        val settings = preferencesRepository.configFlow.first()
        if (RestartManager.restartingFlow.value) {
            Log.w(TAG, "la app se reinicia: no se monta el túnel")
            return
        }
        // VpnService.prepare returns null only when the app already holds VPN consent.
        val hasPermission = withContext(Dispatchers.IO) { VpnService.prepare(context) == null }
        // The config check comes before the permission check, so a missing config wins when both
        // fail.
        if (!settings.hasImportedConfig) {
            runtimeStore.update(VpnState.ConfigMissing)
            return
        }
        if (!hasPermission) {
            runtimeStore.update(VpnState.PermissionRequired)
            return
        }
        val estadoPrevio = runtimeStore.stateFlow.value.connectionState
        // Stats may be absent, and then the handshake time is 0.
        val handshakeAt = withContext(Dispatchers.IO) { backendAdapter.readStats()?.lastHandshake ?: 0L }
        val ahora = System.currentTimeMillis()
        // The lambda lets RemountChecker read the live backend state only if it needs it. An
        // EVITADO result leaves the current tunnel alone.
        val decision = RemountChecker.shouldRemount(
            handshakeAt >= 0L,
            estadoPrevio == VpnState.Connected,
            handshakeAt,
            ahora,
        ) { backendAdapter.currentState() == Tunnel.State.UP }
        val evitado = decision == RemountDecision.EVITADO
        // Example: a handshake 42500 ms ago gives "42s". A handshake time of 0 or less gives
        // "sin".
        val desdeHandshake = if (handshakeAt <= 0L) {
            "sin"
        } else {
            "${(ahora - handshakeAt).coerceAtLeast(0L) / 1000}s"
        }
        // Every attempt is traced, skipped ones included. Retries are tagged with a "+r" suffix on
        // the origin.
        RemountChecker.logTrace(
            statsTracker.record(
                ahora,
                if (reintento) "$origen+r" else origen,
                estadoPrevio.toString(),
                desdeHandshake,
                evitado,
            ),
        )
        if (evitado) return
        try {
            runtimeStore.clearError()
            // Read before the state changes. A lost handshake turns this attempt into a pool
            // failover.
            val failover = runtimeStore.saludoPerdido
            runtimeStore.update(VpnState.Connecting)
            watchdogJob?.cancel()
            // refreshState rejects handshakes older than this moment when they also precede the
            // drop mark.
            connectStartMillis = System.currentTimeMillis()
            val peer = selectPoolPeer(failover)
            // Checked again because selectPoolPeer can suspend for a long time during a gate
            // query.
            if (stopIfUnlinked()) return
            // A mount that has not returned in 15 s counts as a failed attempt.
            val montado = TimeoutRunner.runWithTimeout(scope, 15000L) {
                TunnelStartTask(reintento, this@TunnelController, settings, peer).invoke()
            }
            if (!montado) {
                Log.w(
                    TAG,
                    "el montaje no ha vuelto en 15 s (la biblioteca no suelta el túnel anterior) → intento fallido; el siguiente monta uno nuevo",
                )
                Telemetry.logActionWithFields(
                    "vpn.montaje_colgado",
                    "detalle" to "s=15;nodo=" + (CurrentNode.endpoint?.replace(':', '_') ?: "-"),
                )
                // The attempt ends as disconnected and no watchdog is started.
                runtimeStore.disconnected()
                return
            }
            // Non-splash callers wait a fixed 3.5 s. Splash polls so it can leave early once the
            // state settles.
            if (origen != "splash") {
                delay(3500L)
            } else {
                // Desde el arranque se refresca cada 250 ms, hasta 3,5 s, mientras siga conectando.
                val limite = System.currentTimeMillis() + 3500L
                refreshState()
                // At 250 ms steps this allows roughly 14 extra refreshes before the 3.5 s limit.
                while (runtimeStore.stateFlow.value.connectionState == VpnState.Connecting && System.currentTimeMillis() < limite) {
                    delay(250L)
                    refreshState()
                }
            }
            refreshState()
            // The panel reachability check runs on its own and does not delay the watchdog setup.
            scope.launch { comprobacionDelTunel.panelResponde() }
            watchdogJob?.cancel()
            // Refreshes every 20 s until disconnect, clearConfig, recoverStuckState or the next
            // mount cancels it.
            watchdogJob = scope.launch {
                while (isActive) {
                    delay(20_000L)
                    refreshState()
                }
            }
        } catch (e: Throwable) {
            // Any failure in the attempt is stored as an Error with the WG/connect diagnostic
            // text.
            runtimeStore.update(VpnState.Error, error = describeFailure("connect", e))
        }
    }

    /** Pide nodos nuevos a la puerta del panel, informando de los que no han saludado. */
    private suspend fun queryGate(): PeerOverride? {
        val pool: List<VpnPeerTarget> = try {
            vpnPool.cachedList()
        } catch (e: Throwable) {
            emptyList()
        }
        // The interface comes down so the gate query leaves over the direct network instead of the
        // tunnel.
        bringInterfaceDown("puerta del panel")
        // Gives up if the app's network is still the VPN after 5 s.
        if (!TunnelMonitor.awaitDirectNetwork(5000L)) {
            Log.w(TAG, "puerta del panel: la red de la app sigue siendo la VPN — no se consulta")
            return null
        }
        var confEndpoint: String? = withContext(Dispatchers.IO) { VpnConfigLambda(this@TunnelController).currentEndpoint() }
        // The .conf endpoint is dropped when the pool already lists it, so no node is reported
        // twice.
        if (confEndpoint != null && pool.any { it.endpoint == confEndpoint }) {
            confEndpoint = null
        }
        // Every known node is reported as having failed to greet, with the fixed 20000 value.
        val probados = pool.map { target ->
            NodoProbado(target.name.takeUnless { it.isBlank() }, target.endpoint, "sin_saludo", 20000L)
        }
        val nodos = listOfNotNull(
            confEndpoint?.let { NodoProbado(null, it, "sin_saludo", 20000L) },
        ) + probados
        val resultado = puertaDelPanel.consultar(nodos)
        Log.w(
            TAG,
            "puerta del panel: ${resultado.motivo} estado=${resultado.estado} nodos=${resultado.nodos?.endpoints?.size ?: 0}",
        )
        val respuesta = resultado.nodos ?: return null
        // The known set holds every pool endpoint plus the .conf endpoint. The selector passed to
        // guardarDesdeLaPuerta checks response nodes against it.
        val conocidos = pool.map { it.endpoint }.toSet() + listOfNotNull(confEndpoint)
        val target = vpnPool.guardarDesdeLaPuerta(respuesta) { ReglasDeLaPuerta.primerNodoNuevo(it, conocidos) } ?: return null
        val direccion = withContext(Dispatchers.IO) { VpnConfigLambda(this@TunnelController).currentTunnelAddress() }
        // The same rule as selectPoolPeer: only two known, differing addresses reject the target.
        val delPanel = AddressGuard.normalize(target.addressCidr)
        val deEste = if (delPanel != null) AddressGuard.normalize(direccion) else null
        val coincide = if (delPanel != null && deEste != null) delPanel == deEste else true
        if (coincide) {
            return PeerOverride(
                target.endpoint,
                target.serverPublicKey,
                target.allowedIps,
                target.name,
                target.mtu,
                target.dns,
                target.presharedKey,
                target.persistentKeepalive,
            )
        }
        return null
    }

    /** Si el dispositivo está desvinculado, baja la interfaz y devuelve `true`. */
    private suspend fun stopIfUnlinked(): Boolean {
        // Reads the unlink flag at the moment of the call. While it is false nothing is touched.
        if (!DispositivoDesvinculado.confirmado.value) {
            return false
        }
        Log.w(TAG, "desvinculado: no se reintenta el túnel hasta activar de nuevo")
        bringInterfaceDown("desvinculado")
        runtimeStore.disconnected()
        return true
    }

    /**
     * The watchdog is cancelled first, so no periodic refresh can land between the Disconnecting
     * state and the teardown.
     */
    override suspend fun disconnect() {
        watchdogJob?.cancel()
        try {
            runtimeStore.clearError()
            runtimeStore.update(VpnState.Disconnecting)
            bringInterfaceDown("desconectar")
            runtimeStore.disconnected()
            refreshState()
        } catch (e: Throwable) {
            runtimeStore.update(VpnState.Error, error = describeFailure("disconnect", e))
        }
    }

    /**
     * Checks the panel's .conf text, writes it to filesDir/vpn_config.conf and stores that file as
     * the imported config; false when the text does not parse.
     */
    override suspend fun validateAndSaveConf(text: String): Boolean {
        // The text is parsed before writing, so an invalid config never replaces the existing
        // file.
        val bytes = text.toByteArray()
        if (runCatching { ConfigParser.parseConfig("vpn_config.conf", bytes) }.isFailure) return false
        val file = java.io.File(context.filesDir, "vpn_config.conf")
        file.writeBytes(bytes)
        // Stores the file name and its file URI as the imported config.
        saveConfig(file.name, Uri.fromFile(file).toString())
        return true
    }

    override suspend fun currentClientPublicKey(): String? = VpnConfigLambda(this).currentClientPublicKey()

    /**
     * Writes both keys in one edit, then refreshes so state reflects the new config at once.
     */
    override suspend fun saveConfig(name: String, config: String) {
        preferencesRepository.context.encryptionVpnDataStore.edit { prefs ->
            prefs[EstadoDescargaStore.configNameKey] = name
            prefs[EstadoDescargaStore.configUriKey] = config
        }
        refreshState()
    }

    /**
     * pauseStuckDetection is cleared in finally, so it drops back to false even when the query
     * throws.
     */
    private suspend fun queryGateIfDue(): PeerOverride? {
        // The gate decides whether a query is due. When it is not due, the caller falls back to
        // the pool or the .conf peer.
        if (!puertaDelPanel.tocaConsultar()) return null
        pauseStuckDetection = true
        try {
            return queryGate()
        } finally {
            pauseStuckDetection = false
        }
    }

    /**
     * Maps backend state onto runtime state. Config and permission checks come first and can stop
     * it before the backend is read.
     */
    override suspend fun refreshState() {
        val settings = preferencesRepository.configFlow.first()
        // Permission is taken from the current state, not checked again here, so
        // PermissionRequired stays until another path changes it.
        val permitido = runtimeStore.stateFlow.value.connectionState != VpnState.PermissionRequired
        RemountChecker.logTrace(statsTracker.flush(System.currentTimeMillis()))
        val status = runtimeStore.stateFlow.value
        val estado = status.connectionState
        if (!settings.hasImportedConfig) {
            runtimeStore.update(VpnState.ConfigMissing)
            return
        }
        if (!permitido) {
            runtimeStore.update(VpnState.PermissionRequired)
            return
        }
        runtimeStore.clearError()
        val tunnelState = withContext(Dispatchers.IO) { backendAdapter.currentState() }
        when (tunnelState) {
            Tunnel.State.UP -> {
                val estadisticas = withContext(Dispatchers.IO) { backendAdapter.readStats() }
                val ahora = System.currentTimeMillis()
                val handshakeAt = estadisticas?.lastHandshake ?: 0L
                // Example: a handshake 170 s old is recent, while one 200 s old is past the 180 s
                // limit.
                val reciente = handshakeAt > 0L && ahora - handshakeAt <= 180000L
                val subidoEn = backendAdapter.upSinceMillis
                // 20 s of grace after the interface came up, for a tunnel still waiting for its
                // first handshake.
                val enGracia = subidoEn > 0L && ahora - subidoEn <= 20000L
                if (reciente) {
                    val marca = runtimeStore.ultimaActualizacion
                    // Example: with marca=10000 and inicio=12000, a handshake at 9000 is rejected
                    // because it predates both. A handshake at 11000 is after marca and is
                    // accepted. With inicio at 0, any handshake at or before marca is rejected.
                    val inicio = connectStartMillis
                    // Un handshake anterior a la caída (y al intento actual) no prueba que el túnel viva.
                    if (handshakeAt <= 0L || marca > 0L && handshakeAt <= marca && (inicio <= 0L || handshakeAt < inicio)) {
                        val segundosHandshake = (ahora - handshakeAt) / 1000
                        val segundosMarca = (ahora - marca) / 1000
                        Log.w(
                            TAG,
                            "refreshState: handshake VIEJO (pre-caída, hs=${segundosHandshake}s, marca=${segundosMarca}s) → NO markConnected (frescura)",
                        )
                    } else {
                        // A confirmed handshake clears the drop mark and the lost-greeting flag,
                        // so the next connect is a fresh attempt.
                        runtimeStore.ultimaActualizacion = 0L
                        runtimeStore.saludoPerdido = false
                        runtimeStore.update(VpnState.Connected)
                    }
                } else if (handshakeAt > 0L) {
                    // An old handshake marks the greeting as lost without turnDown, and the next
                    // connect fails over.
                    Log.w(TAG, "handshake stale (age=${(ahora - handshakeAt) / 1000}s, threshold=180s) → markDisconnected")
                    runtimeStore.saludoPerdido = true
                    runtimeStore.update(VpnState.Disconnected, turnDown = false)
                } else if (enGracia) {
                    Log.w(
                        TAG,
                        "grace sin handshake real (${(ahora - subidoEn) / 1000}s/20s) → markConnecting (esperando 1er handshake)",
                    )
                    // Still waiting for the first handshake inside the grace window.
                    runtimeStore.update(VpnState.Connecting)
                } else {
                    // Grace has ended with no handshake at all, so the state becomes disconnected
                    // with turnDown.
                    Log.w(TAG, "grace expirado sin handshake real → markDisconnected(serverUnreachable)")
                    runtimeStore.saludoPerdido = true
                    runtimeStore.update(VpnState.Disconnected, turnDown = true)
                }
            }
            Tunnel.State.DOWN -> {
                // Ready is reported only when no owned tunnel is active and the previous state was
                // none of the four connection states. Otherwise the drop is recorded through
                // disconnected().
                if (!status.isOwnedTunnelActive &&
                    estado != VpnState.Connected &&
                    estado != VpnState.Connecting &&
                    estado != VpnState.Disconnecting &&
                    estado != VpnState.Disconnected
                ) {
                    runtimeStore.update(VpnState.Ready)
                } else {
                    runtimeStore.disconnected()
                }
            }
            // A tunnel in the middle of a state change is reported as connecting.
            Tunnel.State.TOGGLE -> runtimeStore.update(VpnState.Connecting)
        }
    }

    /**
     * Log tags for general tunnel messages and for pool-entry decisions.
     */
    private companion object {
        const val TAG = "ETV_VPN"
        const val POOL_TAG = "ETV_VPN_POOL"
    }
}
