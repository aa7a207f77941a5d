package com.dorvivik.core.network.panel.renovacion

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.devicekey.SecureStore
import app.telemetry.Telemetry
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.time.Instant
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import membership.renewal.ContinuesWithoutRenewal
import membership.renewal.FifteenDayReminder
import membership.renewal.ModoRuta
import membership.renewal.RenewalDateUtils
import membership.renewal.RenewalMemory
import membership.renewal.RenewalResponse
import membership.renewal.ReminderState
import membership.renewal.ResultadoEnvio
import membership.renewal.ThirtyDayReminder
import tunnel.TunnelMonitor

private const val TAG = "ETV_RENOVACION"

/**
 * The delegate gives one DataStore per process for this file; never open a second one.
 */
internal val Context.renovacionStore by preferencesDataStore("renovacion")

internal val KEY_MEMORIA = stringPreferencesKey("memoria_json")
internal val KEY_COLA = stringPreferencesKey("cola_json")

/**
 * El puente entre la app y el panel para la renovación. Guarda lo que hace falta
 * recordar —hasta cuándo vence la cuenta, qué respondió la persona, y una cola
 * pequeña de solicitudes que no se pudieron enviar a tiempo— en DataStore, y decide
 * qué aviso toca mostrar al abrir.
 *
 *  - [estado] y [avisoAlAbrir] son `StateFlow`s de solo lectura.
 *  - Toda muta de estado/disco va bajo `withLock`.
 *  - Al panel solo se pregunta con el túnel abierto; un envío sin túnel queda en la cola.
 *  - En el log solo va el nombre de la excepción.
 */
@Singleton
class RenovacionRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: RenovacionApiService,
    private val secureStore: SecureStore,
    private val gson: Gson,
    internal val accountInfoRepository: AccountInfoRepository,
) {

    /**
     * SupervisorJob keeps one failing collector from cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    private val _estado = MutableStateFlow(EstadoDeRenovacion())
    /** Días hasta el vencimiento y la memoria guardada. */
    val estado: StateFlow<EstadoDeRenovacion> = _estado.asStateFlow()

    private val _avisoAlAbrir = MutableStateFlow<ReminderState?>(null)
    /**
     * El aviso que toca mostrar al abrir, o `null` si no toca nada. Se decide una
     * sola vez por arranque y después queda congelado.
     */
    val avisoAlAbrir: StateFlow<ReminderState?> = _avisoAlAbrir.asStateFlow()

    /** Ya se leyó el panel en este arranque: preguntar más es ruido. */
    @Volatile private var panelLeidoEnEsteArranque = false
    /** Lectura en vuelo: dos caminos que coincidan no hacen dos preguntas. */
    @Volatile private var leyendo = false
    /** La lectura falló sin red: un aviso pendiente sale igual. */
    @Volatile private var lecturaFallida = false
    /** Ya se decidió el aviso de este arranque: congelado, no se reabre. */
    @Volatile private var decidido = false
    /** Último vencimiento conocido. */
    @Volatile private var venceAtActual: String? = null

    init {
        scope.launch {
            // Memory is loaded before either collector starts, so the first date change merges
            // with what is stored.
            val memoria = leerMemoria()
            mutex.withLock { _estado.value = EstadoDeRenovacion(dias = null, memoria = memoria) }
            launch { AccountInfoObserver(this@RenovacionRepository).run() }
            launch { TunnelStatusObserver(this@RenovacionRepository).run() }
            launch {
                TunnelMonitor.tunnelFlow.collect { abierto ->
                    if (abierto) leerElPanel() else decidirSiToca()
                }
            }
        }
    }

    /**
     * Llega cada vez que cambia la fecha de vencimiento conocida: la guarda,
     * recalcula los días, decide el aviso y, si hay túnel, lee el panel.
     */
    internal suspend fun alCambiarLaCaducidad(venceAt: String?) {
        mutex.withLock {
            venceAtActual = venceAt
            var m = _estado.value.memoria ?: RenewalMemory()
            m = when {
                // A null date clears only the date. The stored answer and route mode are kept.
                venceAt == null -> m.copy(expiresAt = null)
                // A new due date starts a fresh term. Only panel and noRouteUntilMs carry over, so
                // the earlier response and thirtyDayNoticeSeen go back to their defaults and the
                // notices can show again.
                m.expiresAt != venceAt -> RenewalMemory(
                    expiresAt = venceAt,
                    panel = m.panel,
                    noRouteUntilMs = m.noRouteUntilMs,
                )
                else -> m
            }
            if (m != _estado.value.memoria) guardarMemoria(m)
            _estado.value = EstadoDeRenovacion(
                dias = RenewalDateUtils.daysUntil(venceAt, System.currentTimeMillis()),
                memoria = m,
            )
        }
        // Called after the lock is released: kotlinx Mutex is not reentrant, and leerElPanel takes
        // the same mutex, so calling it inside withLock would suspend forever.
        decidirSiToca()
        // Solo se pregunta al panel con el túnel abierto.
        if (TunnelMonitor.checkTunnelNow()) leerElPanel()
    }

    /**
     * Lee el estado de la renovación en el panel: una vez por arranque, dentro de los
     * últimos 30 días y solo con túnel. Si el panel está marcado sin ruta y aún no
     * pasó la espera, no pregunta.
     */
    suspend fun leerElPanel() {
        if (panelLeidoEnEsteArranque || leyendo) return
        val value = _estado.value
        val dias = value.dias ?: return
        // Returning here leaves the flag unset, so a later date that falls within 30 days can
        // still trigger the read. Negative days (already expired) pass this check.
        if (dias > 30 || !TunnelMonitor.checkTunnelNow()) return

        val ahora = System.currentTimeMillis()
        val m = value.memoria
        if (m.panel == ModoRuta.SIN_RUTA &&
            ahora < m.noRouteUntilMs
        ) {
            // Still inside the no-route wait: it is marked as read without asking, so the decision
            // can freeze with what is stored.
            panelLeidoEnEsteArranque = true
            decidirSiToca()
            return
        }
        val base = panel() ?: return
        leyendo = true
        try {
            val r = api.estado("$base/clients/me/renovacion")
            val alta = r.body()
            val motivoAcceso = if (!r.isSuccessful) {
                motivoDelProblema(runCatching { r.errorBody()?.string() }.getOrNull())
            } else null
            r.code()
            // A blank venceAt is treated as absent.
            val venceNuevo = if (r.isSuccessful) alta?.venceAt?.takeIf { it.isNotBlank() } else null

            var cambioFecha: String? = null
            mutex.withLock {
                var m2 = _estado.value.memoria
                var dias2 = _estado.value.dias
                // Si el panel trae otra fecha, esa manda.
                if (venceNuevo != null && venceNuevo != m2.expiresAt) {
                    cambioFecha = venceNuevo
                    venceAtActual = venceNuevo
                    m2 = RenewalMemory(expiresAt = venceNuevo, panel = m2.panel, noRouteUntilMs = m2.noRouteUntilMs)
                    dias2 = RenewalDateUtils.daysUntil(venceNuevo, System.currentTimeMillis())
                }
                val nueva = RenewalDateUtils.applyStatusResponse(
                    m2,
                    code = r.code(),
                    route = motivoAcceso,
                    originalRoute = alta?.renovacion?.pedidaAt,
                    withdrawn = alta?.baja != null,
                    now = System.currentTimeMillis(),
                )
                if (nueva != _estado.value.memoria) guardarMemoria(nueva)
                _estado.value = EstadoDeRenovacion(dias = dias2, memoria = nueva)
            }
            cambioFecha?.let {
                runCatching { accountInfoRepository.persistFromConfig(it, null, "date", it) }
            }
            panelLeidoEnEsteArranque = true
        } catch (e: IOException) {
            // Sin red hasta el panel: la lectura queda como fallida.
            Log.w(TAG, "leer: sin red (${e.javaClass.simpleName})")
            // panelLeidoEnEsteArranque stays false, so the next time the tunnel opens the read is
            // retried.
            lecturaFallida = true
        } catch (e: Throwable) {
            Log.w(TAG, "leer: ${e.javaClass.simpleName}")
            // Any other failure counts as read, so there is no retry this launch and the decision
            // uses the stored memory.
            panelLeidoEnEsteArranque = true
        } finally {
            leyendo = false
        }
        decidirSiToca()
    }

    /** Congela lo que toca decir al abrir, una sola vez. */
    private suspend fun decidirSiToca() {
        if (decidido) return
        val s = _estado.value
        val dias = s.dias ?: return
        if (dias > 30) return
        val m = s.memoria
        val venceAt = m.expiresAt
        val aviso = if (venceAt == null || dias < 0 || dias > 30) {
            null
        } else if (m.response == RenewalResponse.RENOVAR_PEDIDA) {
            // Ya pidió renovar: solo se avisa en los últimos días.
            if (dias <= 5) ContinuesWithoutRenewal(dias, venceAt) else null
        } else if (m.panel == ModoRuta.CON_RUTA) {
            when (m.response) {
                RenewalResponse.RENOVAR_PEDIDA,
                RenewalResponse.BAJA_CONFIRMADA,
                RenewalResponse.YA_RENOVADA,
                -> null
                // Sin respuesta todavía: a 15 días o menos el de 15; si no, el de 30 si aún no se vio.
                else -> when {
                    // Examples: at 10 days the 15-day notice shows whether or not the 30-day one
                    // was seen. At 20 days the 30-day notice shows only if it was not seen yet.
                    dias <= 15 -> FifteenDayReminder(dias, venceAt)
                    !m.thirtyDayNoticeSeen -> ThirtyDayReminder(dias, venceAt)
                    else -> null
                }
            }
        } else {
            // Sin ruta al panel no se avisa.
            null
        }
        // Se decide tras leer el panel, o si la lectura falló sin red y hay aviso.
        if (!panelLeidoEnEsteArranque && !(aviso != null && lecturaFallida)) return
        // Set before publishing, so every later call this launch returns at the first check.
        decidido = true
        _avisoAlAbrir.value = aviso
        aviso?.let {
            runCatching {
                // Locale.ROOT keeps the lowercase tag the same on every device locale. Example:
                // "renovacion:aviso:fifteendayreminder:10".
                Telemetry.logAction("renovacion:aviso:${it::class.simpleName?.lowercase(Locale.ROOT)}:${s.dias}")
            }
        }
    }

    /** «Más tarde»: no toca la memoria; solo cierra el aviso. */
    fun masTarde() {
        // The memory is untouched, so a later launch can show the notice again.
        _avisoAlAbrir.value = null
        runCatching { Telemetry.logAction("renovacion:mas_tarde") }
    }

    /** «Ya vi el aviso de 30 días». */
    suspend fun visto30() = apuntar { it.copy(thirtyDayNoticeSeen = true) }

    suspend fun pedirRenovacion() {
        // ISO-8601 instant in UTC.
        val ahora = Instant.now().toString()
        // The answer is stored and the notice closed before sending, so it survives being queued
        // while offline.
        apuntar {
            it.copy(thirtyDayNoticeSeen = true, response = RenewalResponse.RENOVAR_PEDIDA, requestedAt = ahora)
        }
        runCatching { Telemetry.logAction("renovacion:pedir") }
        enviar(SolicitudDeRenovacionDto(tipo = TIPO_RENOVACION, appVersion = version()))
    }

    suspend fun confirmarBaja() {
        val ahora = Instant.now().toString()
        apuntar {
            it.copy(thirtyDayNoticeSeen = true, response = RenewalResponse.BAJA_CONFIRMADA, requestedAt = ahora)
        }
        runCatching { Telemetry.logAction("renovacion:baja") }
        enviar(SolicitudDeRenovacionDto(tipo = TIPO_BAJA, confirmacion = "BAJA", appVersion = version()))
    }

    /**
     * Envía la cola con el túnel delante, en orden y hasta el primero que vuelva a
     * la cola: lo que no se manda hoy se vuelve a intentar cuando haya con qué.
     */
    suspend fun drenar() {
        val base = panel() ?: return
        while (TunnelMonitor.checkTunnelNow()) {
            val siguiente = mutex.withLock { leerCola().firstOrNull() } ?: return
            when (mandar(base, siguiente)) {
                // Stops at the first request that goes back to the queue, so later entries never
                // overtake it. HECHO, YA_RENOVADA and DESCARTADA all drop the entry just sent.
                ResultadoEnvio.A_LA_COLA -> return // hoy no: se vuelve a intentar entera
                else -> mutex.withLock { guardarCola(leerCola().filterNot { it == siguiente }) }
            }
        }
    }

    private suspend fun enviar(solicitud: SolicitudDeRenovacionDto) {
        val base = panel()
        if (!TunnelMonitor.checkTunnelNow() || base == null) {
            encolar(solicitud)
            return
        }
        when (mandar(base, solicitud)) {
            ResultadoEnvio.HECHO,
            ResultadoEnvio.YA_RENOVADA,
            ResultadoEnvio.DESCARTADA,
            -> Unit
            ResultadoEnvio.A_LA_COLA -> encolar(solicitud)
        }
    }

    private suspend fun mandar(base: String, solicitud: SolicitudDeRenovacionDto): ResultadoEnvio {
        // codigo stays null only when the call threw an IOException, which maps to A_LA_COLA.
        var codigo: Int? = null
        var motivo: String? = null
        var venceAtIntentado: String? = null
        try {
            val r = api.pedir("$base/clients/me/renovacion", solicitud)
            codigo = r.code()
            if (!r.isSuccessful) {
                val cuerpo = runCatching { r.errorBody()?.string() }.getOrNull()
                motivo = motivoDelProblema(cuerpo)
                venceAtIntentado = campoDelProblema(cuerpo, "venceAt")
            }
        } catch (e: IOException) {
            // Sin red hasta el panel: es un «hoy no», no un fallo (a la cola).
            Log.w(TAG, "enviar: sin red (${e.javaClass.simpleName})")
        } catch (e: Throwable) {
            // Cualquier otro fallo descarta la solicitud.
            Log.w(TAG, "enviar: ${e.javaClass.simpleName}")
            return ResultadoEnvio.DESCARTADA
        }

        // Examples: 201 gives HECHO. 409 with motivo "ya_renovada" gives YA_RENOVADA, and any
        // other 409 is discarded. 401 or 503 goes back to the queue. 404 is discarded and also
        // updates the memory below.
        val resultado = when {
            // Sin respuesta, 401 o 5xx vuelven a la cola; el resto de errores se descarta.
            codigo == null -> ResultadoEnvio.A_LA_COLA
            codigo == 200 || codigo == 201 -> ResultadoEnvio.HECHO
            codigo == 409 && motivo == "ya_renovada" -> ResultadoEnvio.YA_RENOVADA
            codigo == 401 || codigo >= 500 -> ResultadoEnvio.A_LA_COLA
            else -> ResultadoEnvio.DESCARTADA
        }
        solicitud.tipo
        codigo.toString()
        resultado.toString()
        // Telemetría: el tipo, el código (o sin_red) y el motivo del panel.
        runCatching {
            // Examples: "renovacion:baja:sin_red", "renovacion:renovacion:409:ya_renovada".
            Telemetry.logAction("renovacion:${solicitud.tipo}:${codigo ?: "sin_red"}${motivo?.let { ":$it" } ?: ""}")
        }
        if (resultado == ResultadoEnvio.YA_RENOVADA) {
            yaRenovada(venceAtIntentado)
        } else if (resultado == ResultadoEnvio.DESCARTADA && codigo == 404) {
            mutex.withLock {
                val m = RenewalDateUtils.applyStatusResponse(
                    _estado.value.memoria, 404,
                    route = null, originalRoute = null, withdrawn = false, now = System.currentTimeMillis(),
                )
                guardarMemoria(m)
                _estado.value = _estado.value.copy(memoria = m)
            }
        }
        return resultado
    }

    /**
     * El panel confirma que la cuenta ya está renovada: se guarda la fecha nueva (o
     * se marca como ya renovada) y se pasa a «Mi cuenta»; sin fecha, la cuenta queda
     * como ilimitada.
     */
    private suspend fun yaRenovada(venceAtNuevo: String?) {
        mutex.withLock {
            val m = _estado.value.memoria
            val actualizada = when {
                // A different date from the panel builds a fresh memory that keeps only panel.
                // Otherwise the existing memory is marked YA_RENOVADA.
                venceAtNuevo != null && venceAtNuevo != m.expiresAt ->
                    RenewalMemory(expiresAt = venceAtNuevo, panel = m.panel)
                else -> m.copy(response = RenewalResponse.YA_RENOVADA)
            }
            guardarMemoria(actualizada)
            _estado.value = _estado.value.copy(memoria = actualizada)
        }
        _avisoAlAbrir.value = null
        runCatching {
            when {
                // The date is persisted only when it differs from the last known expiry.
                venceAtNuevo != null -> if (venceAtNuevo != venceAtActual) {
                    accountInfoRepository.persistFromConfig(venceAtNuevo, null, "date", venceAtNuevo)
                }
                else -> accountInfoRepository.persistFromConfig(null, null, "unlimited", null)
            }
        }
    }

    private suspend fun encolar(solicitud: SolicitudDeRenovacionDto) {
        mutex.withLock {
            // Una entrada por tipo: la nueva sustituye a la anterior.
            val cola = leerCola().filter { it.tipo != solicitud.tipo } + solicitud
            guardarCola(cola)
        }
    }

    /** Borra lo guardado y deja solo el vencimiento actual. */
    suspend fun borrarTodo() {
        // This clears the queue as well as the memory. Afterwards only the current days and
        // venceAtActual are restored in memory, not on disk.
        context.renovacionStore.edit { it.clear() }
        mutex.withLock {
            val dias = _estado.value.dias
            _estado.value = EstadoDeRenovacion(dias = dias, memoria = RenewalMemory(expiresAt = venceAtActual))
        }
        _avisoAlAbrir.value = null
    }

    /**
     * The cambio lambda runs while the mutex is held, so it must not call anything that locks it
     * again.
     */
    private suspend fun apuntar(cambio: (RenewalMemory) -> RenewalMemory) {
        mutex.withLock {
            val nueva = cambio(_estado.value.memoria)
            guardarMemoria(nueva)
            _estado.value = _estado.value.copy(memoria = nueva)
        }
        // Ya hubo respuesta: no se vuelve a pintar el aviso en esta apertura.
        _avisoAlAbrir.value = null
    }

    /** URL del panel activo, sin barra final. */
    private suspend fun panel(): String? =
        secureStore.getString("active_panel_url")?.trimEnd('/')?.takeIf { it.isNotBlank() }

    /**
     * Any lookup failure gives null. The name is capped at 40 characters.
     */
    private fun version(): String? = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull()?.take(40)

    /**
     * Missing or unparseable data gives an empty queue. Null elements from Gson are dropped.
     */
    private suspend fun leerCola(): List<SolicitudDeRenovacionDto> = runCatching {
        val raw = context.renovacionStore.data.first()[KEY_COLA] ?: return emptyList()
        (gson.fromJson<List<SolicitudDeRenovacionDto>>(raw, object : TypeToken<List<SolicitudDeRenovacionDto>>() {}.type)
            ?: emptyList()).filterNotNull()
    }.getOrDefault(emptyList())

    /**
     * Missing or corrupt data falls back to a default RenewalMemory.
     */
    private suspend fun leerMemoria(): RenewalMemory = runCatching {
        val raw = context.renovacionStore.data.first()[KEY_MEMORIA] ?: return@runCatching RenewalMemory()
        gson.fromJson(raw, RenewalMemory::class.java) ?: RenewalMemory()
    }.getOrDefault(RenewalMemory())

    /**
     * Write failures are swallowed, and the in-memory state stays as set.
     */
    private suspend fun guardarCola(cola: List<SolicitudDeRenovacionDto>) {
        runCatching { context.renovacionStore.edit { it[KEY_COLA] = gson.toJson(cola) } }
    }

    private suspend fun guardarMemoria(m: RenewalMemory) {
        runCatching { context.renovacionStore.edit { it[KEY_MEMORIA] = gson.toJson(m) } }
    }

    /** El campo `motivo` de la respuesta de error del panel. */
    private fun motivoDelProblema(cuerpo: String?): String? = campoDelProblema(cuerpo, "motivo")

    /** Un campo de la respuesta de error del panel, si la respuesta es JSON. */
    private fun campoDelProblema(cuerpo: String?, campo: String): String? = cuerpo?.let {
        // A non-object body, a missing or non-string field, or a blank value all give null.
        runCatching { JsonParser.parseString(it).asJsonObject.get(campo)?.asString?.takeIf { s -> !s.isBlank() } }.getOrNull()
    }

    companion object {
        private const val TAG = "ETV_RENOVACION"
        const val TIPO_RENOVACION = "renovacion"
        const val TIPO_BAJA = "baja"
    }
}
