package com.dorvivik.core.network.panel

import android.content.Context
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import android.util.Base64
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import auth.AuthErrorKind
import auth.AuthType
import auth.AuthTypes
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.central.CentralApiService
import com.dorvivik.core.network.central.ResolvePanelRequest
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.accountinfo.expiryFrom
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.puerta.EstadoDeLaCuentaPorLaPuerta
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.seguridad.PresentacionAlPanel
import com.dorvivik.core.security.ServiceConfig
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import app.devicekey.SecureStore
import app.devicekey.SessionTokenProvider
import java.io.IOException
import java.net.UnknownHostException
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.telemetry.Telemetry

const val MSG_ACCESO_CAMBIADO_TITULO = "Tu código ha sido revocado"

const val MSG_ACCESO_CAMBIADO_CUERPO =
    "Activa este dispositivo con un código nuevo. Si tienes la aplicación en otro dispositivo, " +
        "pídelo desde el principal (Multi-Dispositivos); si no, a tu administrador."

const val MSG_ACCESO_CAMBIADO = MSG_ACCESO_CAMBIADO_TITULO + ". " + MSG_ACCESO_CAMBIADO_CUERPO

/**
 * The panel's self-healing log tag.
 */
private const val TAG = "ETV_SELFHEAL"

// Almacén dedicado del estado de salud del panel (DataStore<Preferences>):
// contadores de fallos + marca de última resolución.
internal val Context.panelHealthStore by preferencesDataStore(name = "panel_health")

// Claves del store de salud del panel.
internal val KEY_HARD_FAILURES = intPreferencesKey("panel_hard_failures")
internal val KEY_AUTH_FAILURES = intPreferencesKey("panel_auth_failures")
/**
 * This key is internal, unlike the failure keys, because markResolveNow in another file writes it.
 */
internal val KEY_LAST_RESOLVE_MS = longPreferencesKey("panel_last_resolve_ms")

/**
 * Auto-curación de la conexión al panel.
 * Capa 1: reconsulta `GET <panelUrl>/clients/me/config` y APLICA la config
 * (upstream → ServiceConfig, invalidando sesión + catálogo) y, si trae otra
 * panelUrl, la adopta solo tras verificarla.
 * Capa 2: con el código guardado consulta `resolve-panel` y adopta el panel
 * resuelto, también verificado.
 * Capa 3: el código ya no resuelve ⇒ [ConfigResult.Unresolvable].
 */
@Singleton
class PanelConfigRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val panelApi: PanelApiService,
    private val centralApi: CentralApiService,
    private val secureStore: SecureStore,
    private val sessionTokenProvider: SessionTokenProvider,
    private val upstreamRepository: UpstreamRepository,
    private val accountInfoRepository: AccountInfoRepository,
    private val cacheDao: CatalogCacheDao,
    private val gson: Gson,
    private val marcaDelCatalogo: MarcaDelCatalogo,
    private val mantenimientos: MantenimientosRepository,
    // Lazy: se resuelve solo al usarse, tras aplicar una config.
    private val presentacion: dagger.Lazy<PresentacionAlPanel>,
    // Lazy: se registra la llave tras aplicar una config, sin bloquear.
    private val puerta: dagger.Lazy<PuertaDelPanel>,
) : EstadoDeLaCuentaPorLaPuerta {

    sealed interface ConfigResult {
        /** 200 sin cambios de panel ni de upstream. */
        data object UpToDate : ConfigResult
        /** 200: config aplicada. [panelChanged] ⇒ se adoptó una panelUrl nueva;
         *  [upstreamChanged] ⇒ cambiaron host/port/user/pass del upstream. */
        data class Updated(val panelChanged: Boolean, val upstreamChanged: Boolean) : ConfigResult
        /** Hay que volver a activar; [message] es el texto a mostrar en la pantalla de código. */
        data class NeedsReactivation(val message: String) : ConfigResult
        /** No se aplicó nada (fallo transitorio, backoff o guarda); se reintenta más tarde. */
        data object Skipped : ConfigResult
        /** Capa 3: el código ya no resuelve un panel. */
        data object Unresolvable : ConfigResult
    }

    private val healthStore get() = context.panelHealthStore

    // Solo el primer resolve-panel del proceso espera un jitter aleatorio.
    private val firstResolveJittered = AtomicBoolean(false)

    // Mientras una activación está en vuelo, los 401 de config se ignoran.
    private val activationInFlight = AtomicBoolean(false)

    private val _accountExpired = MutableStateFlow(false)
    val accountExpired: StateFlow<Boolean> = _accountExpired.asStateFlow()

    // Señal global: el panel ya no reconoce esta sesión.
    private val _sessionInvalid = MutableStateFlow(false)
    val sessionInvalid: StateFlow<Boolean> = _sessionInvalid.asStateFlow()

    // Cuenta bloqueada según la puerta del panel; no expulsa.
    private val _lineaBloqueada = MutableStateFlow(false)
    val lineaBloqueada: StateFlow<Boolean> = _lineaBloqueada.asStateFlow()

    private val warmScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Un solo warm a la vez.
    private val warmInFlight = AtomicBoolean(false)

    // Vencida según el contrato (`expiry`): solo una fecha ya pasada cuenta.
    private fun isExpiredByContract(exp: ExpiryDto?): Boolean =
        when (val e = expiryFrom(exp?.mode, exp?.at)) {
            is Expiry.Date -> runCatching {
                // Only a Date expiry already in the past counts. Text that Instant.parse rejects
                // counts as not expired.
                Instant.parse(e.atIso).isBefore(Instant.now())
            }.getOrDefault(false)
            else -> false
        }

    override fun caducada() { _accountExpired.value = true }

    override fun revocada() { _sessionInvalid.value = true }

    override fun bloqueada() {
        // Solo la transición a bloqueada se registra.
        if (!_lineaBloqueada.value) runCatching { Telemetry.logAction(EVENTO_BLOQUEADA) }
        _lineaBloqueada.value = true
    }

    override fun yaNoCaducada() { _accountExpired.value = false }

    override fun yaNoRevocada() { _sessionInvalid.value = false }

    override fun yaNoBloqueada() {
        // Solo la transición a desbloqueada se registra.
        if (_lineaBloqueada.value) runCatching { Telemetry.logAction(EVENTO_DESBLOQUEADA) }
        _lineaBloqueada.value = false
    }

    /** Suma [delta] al contador [key] (o lo pone a 0 con [reset]) y devuelve el valor nuevo. */
    private suspend fun adjust(key: Preferences.Key<Int>, delta: Int = 0, reset: Boolean = false): Int {
        var result = 0
        // edit runs the read and the write as one DataStore transaction, and result is set inside
        // it. With reset, delta is ignored and 0 is stored.
        healthStore.edit { prefs ->
            result = if (reset) 0 else (prefs[key] ?: 0) + delta
            prefs[key] = result
        }
        return result
    }

    private suspend fun bumpAuthFailures(): Int = adjust(KEY_AUTH_FAILURES, 1)

    private suspend fun bumpHardFailures(): Int = adjust(KEY_HARD_FAILURES, 1)

    // ── Capa 1: consulta y aplica la config ──────────────────────────────────

    /**
     * Aplica un `200`: adopción verificada de una panelUrl nueva, diff del
     * upstream → ServiceConfig y datos de la cuenta.
     */
    private suspend fun applyOk(body: ClientConfigResponse, panelUrl: String): ConfigResult {
        var body = body
        var panelChanged = false
        // — Adopción de panelUrl nueva — verificada antes de fiarse —
        val newPanel = body.panelUrl?.trim()?.takeIf { it.isNotBlank() }?.let { raw ->
            // Solo se adopta un panel https con host.
            val url = raw.trim()
            val esHttps = url.startsWith("https://", ignoreCase = true) &&
                url.substring(8).substringBefore('/').substringBefore('?').substringBefore('#')
                    .substringAfter('@').substringBefore(':').isNotBlank()
            if (!esHttps) {
                android.util.Log.w("ETV_SELFHEAL", "config apunta a un panel sin https: no se adopta")
                null
            } else raw
        }
        if (newPanel != null && newPanel.trimEnd('/') != panelUrl.trimEnd('/')) {
            android.util.Log.w("ETV_SELFHEAL", "config apunta a panelUrl nueva=$newPanel — verificando antes de adoptar")
            when (val verified = fetchConfig(newPanel)) {
                is Fetch.Ok -> {
                    secureStore.putString("active_panel_url", newPanel)
                    sessionTokenProvider.clearSession(); panelChanged = true; body = verified.body
                    android.util.Log.w("ETV_SELFHEAL", "panelUrl nueva verificada y adoptada (token provider invalidado)")
                }
                else -> android.util.Log.w("ETV_SELFHEAL", "panelUrl nueva NO responde ($verified) — sigo con la vieja, reintento próximo arranque")
            }
        }
        // — Diff del upstream → ServiceConfig —
        val upstreamChanged = applyUpstream(body)
        accountInfoRepository.persistFromConfig(
            body.expiresAt,
            body.maxConnections,
            body.expiry?.mode,
            body.expiry?.at,
        )
        _accountExpired.value = isExpiredByContract(body.expiry)
        // Config 200 ⇒ el panel reconoce esta sesión.
        _sessionInvalid.value = false

        marcaDelCatalogo.anotar(body.catalogoMarca)

        mantenimientos.anotar(body.mantenimientos)

        // Llave del panel y presentación: no bloqueantes, los fallos se tragan.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { guardarClaveDelPanelSiFalta(body.panelPublicKey) }
            runCatching { puerta.get().registrarLlave() }
        }
        CoroutineScope(Dispatchers.IO).launch {
            // Runs in its own coroutine, so a slow or failing presentation does not delay the key
            // registration above.
            runCatching { presentacion.get().enviar("config") }
        }

        return if (panelChanged || upstreamChanged) ConfigResult.Updated(panelChanged, upstreamChanged) else ConfigResult.UpToDate
    }

    /**
     * Si la config trae un upstream completo distinto del guardado, lo persiste en
     * ServiceConfig e invalida token provider, sesión y catálogo.
     */
    private suspend fun applyUpstream(body: ClientConfigResponse): Boolean {
        // All five upstream fields must be present. A partial upstream is ignored rather than
        // merged.
        val upstream = body.upstream ?: return false
        if (upstream.scheme == null || upstream.host == null || upstream.port == null ||
            upstream.username == null || upstream.password == null
        ) return false
        // With no stored service_config, or one Gson cannot parse, nothing is written and the
        // result is "no change".
        val raw = secureStore.getString("service_config") ?: return false
        val current = runCatching { gson.fromJson(raw, ServiceConfig::class.java) }.getOrNull() ?: return false
        val changed = !(current.upstreamScheme == upstream.scheme && current.upstreamHost == upstream.host &&
            current.upstreamPort == upstream.port && current.upstreamUsername == upstream.username &&
            current.upstreamPassword == upstream.password)
        if (!changed) return false
        val updated = current.copy(
            upstreamScheme = upstream.scheme,
            upstreamHost = upstream.host,
            upstreamPort = upstream.port,
            upstreamUsername = upstream.username,
            upstreamPassword = upstream.password,
            expiresAt = body.expiresAt ?: current.expiresAt,
        )
        secureStore.putString("service_config", gson.toJson(updated))
        sessionTokenProvider.clearSession()
        upstreamRepository.invalidateSession()
        // A failure to clear the catalog is swallowed, so the upstream change still counts and
        // true is returned.
        runCatching { cacheDao.clearCatalog() }
        Log.w("ETV_SELFHEAL", "upstream cambiado → ${upstream.host}:${upstream.port} (sesión + catálogo invalidados)")
        return true
    }

    /**
     * Guarda la llave pública del panel si aún no hay una. Solo se acepta base64
     * que decodifique a 32 bytes (o 44, con la llave en los últimos 32).
     */
    private suspend fun guardarClaveDelPanelSiFalta(clave: String?) {
        val limpia = clave?.trim() ?: return
        // An input that is not base64 makes decode throw IllegalArgumentException, which ends up
        // as null here. A 44-byte value keeps bytes 12..43, the last 32.
        val valida = runCatching {
            val bytes = Base64.decode(limpia, Base64.DEFAULT)
            when (bytes.size) {
                32 -> bytes
                44 -> bytes.copyOfRange(12, 44)
                else -> null
            }
        }.getOrNull()
        if (valida == null) return
        val actual = secureStore.getString("panel_public_key")
        // An existing non-blank key is never overwritten. The trimmed base64 text is stored as
        // received, not the 32 extracted bytes.
        if (!actual.isNullOrBlank()) return
        secureStore.putString("panel_public_key", limpia)
    }

    private suspend fun handleAuth(type: String?): ConfigResult {
        // This check comes before the type checks, so during an activation even client-pending and
        // client-expired are ignored and the counter is not bumped.
        if (activationInFlight.get()) {
            Log.w("ETV_SELFHEAL", "401 durante activación en vuelo → ignorado (no secuestra)")
            return ConfigResult.Skipped
        }
        // contains matches anywhere in the type, so any problem type URI that includes this
        // fragment qualifies.
        if (type != null && type.contains("client-pending")) {
            Log.w("ETV_SELFHEAL", "401 client-pending (rama inerte) → re-activación")
            return ConfigResult.NeedsReactivation("Tu código ha sido revocado. Activa este dispositivo con un código nuevo. Si tienes la aplicación en otro dispositivo, pídelo desde el principal (Multi-Dispositivos); si no, a tu administrador.")
        }
        if (type != null && type.contains("client-expired")) {
            Log.w("ETV_SELFHEAL", "401 client-expired → suscripción vencida")
            _accountExpired.value = true
            return ConfigResult.NeedsReactivation("Tu suscripción ha vencido. Renuévala para seguir viendo.")
        }
        val kind = when {
            AuthType(type) == AuthTypes.SIN_RED -> AuthErrorKind.SIN_RED
            type != null && type.contains("client-expired") -> AuthErrorKind.VENCIDO
            type != null && type.contains("client-pending") -> AuthErrorKind.PENDIENTE
            else -> AuthErrorKind.REVOCADO
        }
        // The pending and expired types have already returned above, so those two branches never
        // match here. check throws IllegalStateException if kind is anything other than REVOCADO.
        check(kind == AuthErrorKind.REVOCADO)
        // Un solo 401 no expulsa; al umbral se emite la señal global.
        val n = bumpAuthFailures()
        if (n >= AUTH_FAILURE_THRESHOLD) {
            Log.w("ETV_SELFHEAL", "401 token-invalid (n=$n) → sesión inválida (señal global)")
            _sessionInvalid.value = true
        } else {
            Log.w("ETV_SELFHEAL", "401 token-invalid (n=$n) → aún no expulsa, hacen falta 2")
        }
        return ConfigResult.NeedsReactivation("Tu código ha sido revocado. Activa este dispositivo con un código nuevo. Si tienes la aplicación en otro dispositivo, pídelo desde el principal (Multi-Dispositivos); si no, a tu administrador.")
    }

    private suspend fun resetAuthFailures() {
        adjust(KEY_AUTH_FAILURES, reset = true)
    }

    private suspend fun resetHardFailures() {
        adjust(KEY_HARD_FAILURES, reset = true)
    }

    /** Borra los contadores de auto-curación y la marca del último resolve. */
    suspend fun clearHealthCounters() {
        healthStore.edit {
            it.remove(KEY_HARD_FAILURES)
            it.remove(KEY_AUTH_FAILURES)
            it.remove(KEY_LAST_RESOLVE_MS)
        }
    }

    /** Limpia la señal global `sessionInvalid`. */
    fun clearSessionInvalid() { _sessionInvalid.value = false }

    /**
     * Marca una activación en vuelo: mientras dure, un 401 de config no expulsa
     * (ver [handleAuth]).
     */
    fun setActivationInFlight(inFlight: Boolean) {
        activationInFlight.set(inFlight)
    }

    /**
     * Corre una pasada de Capa 1 contra el panelUrl guardado; ante DNS caído o
     * fallos de IO repetidos pasa a Capa 2.
     */
    suspend fun syncConfig(onReconnecting: () -> Unit = {}): ConfigResult {
        val panelUrl = secureStore.getString("active_panel_url")
            ?.takeIf { it.isNotBlank() }
            ?: return ConfigResult.Skipped.also {
                android.util.Log.w("ETV_SELFHEAL", "Sin panelUrl persistido — skip")
            }
        when (val first = fetchConfig(panelUrl)) {
            is Fetch.Ok -> {
                resetHardFailures(); resetAuthFailures()
                // Both counters restart from 0 before the config is applied.
                return applyOk(first.body, panelUrl)
            }
            is Fetch.Auth -> return handleAuth(first.type)
            // 409 and other server replies leave both failure counters untouched.
            Fetch.Binding -> {
                // 409 transitorio: se conserva la config y se reintenta.
                android.util.Log.w("ETV_SELFHEAL", "409 client-binding-missing — transitorio, conservo config y sigo")
                return ConfigResult.Skipped
            }
            is Fetch.ServerErr -> {
                // El servidor respondió: el panel existe, no se pasa a Capa 2.
                android.util.Log.w("ETV_SELFHEAL", "Capa1 HTTP ${first.code} — panel vivo, skip")
                return ConfigResult.Skipped
            }
            Fetch.DnsGone -> {
                // El dominio ya no resuelve → Capa 2 sin throttle.
                android.util.Log.w("ETV_SELFHEAL", "Capa1 DNS fail → Capa 2")
                // DNS loss always passes hardSignal, so it skips the one-hour throttle but not the
                // missing-code check.
                return maybeResolvePanel(0, hardSignal = true, onReconnecting = onReconnecting)
            }
            Fetch.NetFail -> {
                // Un reintento a los 800 ms; si vuelve a fallar, sube el contador.
                delay(800)
                when (val retry = fetchConfig(panelUrl)) {
                    is Fetch.Ok -> {
                        resetHardFailures(); resetAuthFailures()
                        return applyOk(retry.body, panelUrl)
                    }
                    is Fetch.Auth -> return handleAuth(retry.type)
                    else -> {
                        val n = bumpHardFailures()
                        android.util.Log.w("ETV_SELFHEAL", "Capa1 IO fail n=$n")
                        if (n < HARD_FAILURE_THRESHOLD) return ConfigResult.Skipped
                    }
                }
            }
        }
        // Umbral de fallos de IO alcanzado → Capa 2.
        return maybeResolvePanel(0, hardSignal = false, onReconnecting = onReconnecting)
    }

    /**
     * Lanza en segundo plano un [syncConfig] cuando [awaitReady] lo permite; si ya
     * hay uno en curso, no hace nada.
     */
    fun triggerWarmConfig(awaitReady: suspend () -> Boolean = { true }) {
        // Only the caller that flips false→true launches. The finally clears the flag even if
        // awaitReady or syncConfig throws or is cancelled. If awaitReady returns false, nothing is
        // synced (fail-closed).
        if (!warmInFlight.compareAndSet(false, true)) return
        warmScope.launch {
            try {
                if (!awaitReady()) {
                    Log.w(TAG, "Warm config saltado: VPN no lista (fail-closed)")
                    return@launch
                }
                Log.w(TAG, "Warm config: ${syncConfig()}")
            } finally {
                warmInFlight.set(false)
            }
        }
    }

    /** Anota la hora del último resolve-panel (throttle de Capa 2). */
    private suspend fun markResolveNow() {
        healthStore.edit { it[KEY_LAST_RESOLVE_MS] = System.currentTimeMillis() }
    }

    // ── Capa 2: resolve-panel → swap de panelUrl → re-Capa 1 ─────────────────

    private suspend fun maybeResolvePanel(capa2Attempts: Int, hardSignal: Boolean, onReconnecting: () -> Unit): ConfigResult {
        if (capa2Attempts >= CAPA2_RETRY_LIMIT) {
            Log.w("ETV_SELFHEAL", "Capa 2 agotada → Capa 3")
            return ConfigResult.Unresolvable
        }
        // Throttle de 1 h, salvo señal dura (DNS caído en Capa 1).
        val prefs = healthStore.data.first()
        val last = prefs[KEY_LAST_RESOLVE_MS] ?: 0L
        // RESOLVE_TTL_MS is 3,600,000 ms. A missing timestamp counts as 0, so the first resolve is
        // never throttled. If the clock moves back, the difference goes negative and stays
        // throttled until it passes the stored time plus an hour.
        if (!hardSignal && System.currentTimeMillis() - last < RESOLVE_TTL_MS) {
            android.util.Log.w("ETV_SELFHEAL", "Capa 2 en backoff → skip")
            return ConfigResult.Skipped
        }
        // Sin código guardado no hay con qué resolver ⇒ Capa 3.
        val code = secureStore.getString("active_code")
        if (code.isNullOrBlank()) {
            android.util.Log.w("ETV_SELFHEAL", "Sin código persistido → Capa 3")
            return ConfigResult.Unresolvable
        }
        onReconnecting()
        // compareAndSet lets exactly one caller per process take the jitter, even if several
        // resolve at once. Random.nextLong(300,000) gives a wait from 0 up to just under 5
        // minutes.
        if (firstResolveJittered.compareAndSet(false, true)) {
            val jitter = Random.nextLong(JITTER_MAX_MS)
            Log.w("ETV_SELFHEAL", "Capa2 jitter pre-resolve: ${jitter / 1000}s")
            delay(jitter)
        }
        // runCatching is inline, so every return inside this block leaves maybeResolvePanel
        // directly. Only a thrown exception reaches onFailure and then falls through to the
        // Skipped at the end.
        runCatching {
            android.util.Log.w("ETV_SELFHEAL", "Capa2 POST /resolve-panel")
            // Se marca antes de la llamada.
            markResolveNow()
            val resp = centralApi.resolvePanel(ResolvePanelRequest(code))
            when (resp.code()) {
                200 -> {
                    val body = resp.body() ?: return ConfigResult.Skipped
                    val newPanel = body.panelUrl?.trim()?.takeIf { it.isNotBlank() } ?: return ConfigResult.Skipped
                    // Solo se adopta un panel https con host.
                    val url = newPanel.trim()
                    val esHttps = url.startsWith("https://", ignoreCase = true) &&
                        url.substring(8).substringBefore('/').substringBefore('?').substringBefore('#')
                            .substringAfter('@').substringBefore(':').isNotBlank()
                    if (!esHttps) {
                        android.util.Log.w("ETV_SELFHEAL", "Capa2 resolvió un panel sin https: no se adopta")
                        return ConfigResult.Skipped
                    }
                    android.util.Log.w("ETV_SELFHEAL", "Capa2 resolvió $newPanel — verificando antes de adoptar")
                    when (val vp = fetchConfig(newPanel)) {
                        is Fetch.Ok -> {
                            // The new URL is stored only after it answered 200. applyOk then
                            // compares the body's panelUrl against this new one, not the old one.
                            secureStore.putString("active_panel_url", newPanel)
                            sessionTokenProvider.clearSession()
                            resetHardFailures()
                            android.util.Log.w("ETV_SELFHEAL", "Capa2 panelUrl verificada y adoptada")
                            return applyOk(vp.body, newPanel)
                        }
                        else -> {
                            // No responde: se conserva la panelUrl actual.
                            android.util.Log.w("ETV_SELFHEAL", "Capa2 panelUrl nueva NO responde ($vp) — no adopto")
                            return ConfigResult.Skipped
                        }
                    }
                }
                429, 503 -> {
                    android.util.Log.w("ETV_SELFHEAL", "Capa2 ${resp.code()} transitorio → backoff")
                    return ConfigResult.Skipped
                }
                410, 404 -> {
                    // El código no resuelve → Capa 3.
                    android.util.Log.w("ETV_SELFHEAL", "Capa2 ${resp.code()} caducado/inexistente → Capa 3 (sin reintento)")
                    return ConfigResult.Unresolvable
                }
                403 -> {
                    // Código revocado: señal global + pantalla de revocado.
                    android.util.Log.w("ETV_SELFHEAL", "Capa2 403 código revocado → pantalla de revocado")
                    // Unlike a 401, a 403 here raises the global signal at once, with no counter.
                    _sessionInvalid.value = true
                    return ConfigResult.NeedsReactivation("Tu código ha sido revocado. Activa este dispositivo con un código nuevo. Si tienes la aplicación en otro dispositivo, pídelo desde el principal (Multi-Dispositivos); si no, a tu administrador.")
                }
                else -> return ConfigResult.Skipped
            }
        }.onFailure { t ->
            android.util.Log.w("ETV_SELFHEAL", "Capa2 error red: ${t.message}")
        }
        return ConfigResult.Skipped
    }

    sealed interface Fetch {
        data class Ok(val body: ClientConfigResponse) : Fetch
        /** 401, con el `type` del problem+json si lo trae. */
        data class Auth(val type: String?) : Fetch
        /** 409 client-binding-missing: transitorio. */
        data object Binding : Fetch
        /** DNS hard-fail (UnknownHostException = Capa 1). */
        data object DnsGone : Fetch
        /** Otro fallo de IO (transitorio ⇒ backoff). */
        data object NetFail : Fetch
        /** El servidor respondió, pero sin un 200 utilizable: el panel está vivo. */
        data class ServerErr(val code: Int) : Fetch
    }

    /** `GET <panelUrl>/clients/me/config`, clasificado en un [Fetch]. */
    private suspend fun fetchConfig(panelUrl: String): Fetch {
        val url = "${panelUrl.trimEnd('/')}/clients/me/config"
        return try {
            android.util.Log.w("ETV_SELFHEAL", "GET $url")
            val call = panelApi.getClientConfig(url)
            when {
                // A 2xx with no body is treated as a live server (ServerErr(200)), not as a
                // network failure.
                call.isSuccessful -> call.body()?.let { Fetch.Ok(it) } ?: Fetch.ServerErr(200)
                call.code() == 401 -> Fetch.Auth(problemType(call.errorBody()?.string()))
                call.code() == 409 -> Fetch.Binding
                else -> Fetch.ServerErr(call.code())
            }
        } catch (_: UnknownHostException) {
            // UnknownHostException is a subclass of IOException, so this catch has to stay ahead
            // of the IOException one. Otherwise a domain that no longer resolves would be treated
            // as NetFail and would never take the throttle-free path to Capa 2.
            Fetch.DnsGone
        } catch (_: IOException) {
            Fetch.NetFail
        } catch (t: Throwable) {
            android.util.Log.e("ETV_SELFHEAL", "fetchConfig error inesperado: ${t.message}")
            Fetch.NetFail
        }
    }

    private fun problemType(errorBody: String?): String? {
        // A null or blank body, JSON that is not an object, or a non-string "type" all give null.
        if (errorBody.isNullOrBlank()) return null
        return runCatching {
            val map = gson.fromJson(errorBody, Map::class.java)
            map?.get("type") as? String
        }.getOrNull()
    }

    private companion object {
        const val HARD_FAILURE_THRESHOLD = 3
        const val AUTH_FAILURE_THRESHOLD = 2
        const val CAPA2_RETRY_LIMIT = 2
        const val RESOLVE_TTL_MS = 60 * 60 * 1000L
        /** Jitter único pre-resolve: hasta 5 min. */
        const val JITTER_MAX_MS = 5 * 60 * 1_000L
        /** Evento registrado al pasar a bloqueada. */
        const val EVENTO_BLOQUEADA = "cuenta:bloqueada"
        /** Evento registrado al dejar de estar bloqueada. */
        const val EVENTO_DESBLOQUEADA = "cuenta:desbloqueada"
    }

}
