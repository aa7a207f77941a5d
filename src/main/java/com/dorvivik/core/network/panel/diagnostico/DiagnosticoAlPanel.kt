package com.dorvivik.core.network.panel.diagnostico

import android.content.Context
import android.os.Build
import android.util.Log
import com.dorvivik.core.network.panel.RutasDelPanel
import com.dorvivik.core.network.panel.avisos.ReglasDeAvisos
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import app.devicekey.SecureStore
import app.diagnostics.DiagnosticResult
import java.io.IOException
import java.lang.reflect.Type
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tunnel.TunnelMonitor

/**
 * Envía al panel los diagnósticos locales. Lo que no se puede enviar queda en una cola
 * guardada en SharedPreferences y se reintenta cuando el túnel vuelve a estar arriba.
 */
@Singleton
class DiagnosticoAlPanel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: DiagnosticoApiService,
    private val secureStore: SecureStore,
    private val rutas: RutasDelPanel,
    private val gson: Gson,
) {
    private val prefs by lazy { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // La cola solo se lee y se escribe con este cerrojo puesto.
    private val mutex = Mutex()

    private val tipoDeCola: Type = object : TypeToken<List<DiagnosticoDto>>() {}.type

    // Momentos de los diagnósticos que el panel aceptó (2xx); se guardan en prefs.
    private val _recibidos = MutableStateFlow<Set<String>>(emptySet())
    val recibidos: StateFlow<Set<String>> = _recibidos.asStateFlow()

    init {
        scope.launch {
            // Loaded off the main thread, so until this runs, recibidos is empty.
            _recibidos.value = leerRecibidos().toSet()
        }
        // Cada vez que el túnel se levanta se intenta vaciar la cola.
        scope.launch {
            TunnelMonitor.tunnelFlow.collect { conectado ->
                if (conectado) runCatching { drenar() }
            }
        }
    }

    /**
     * Convierte el resultado en un [DiagnosticoDto], lo pone al frente de la cola
     * (con un máximo de cinco) y luego intenta vaciarla.
     */
    suspend fun enviar(r: DiagnosticResult) {
        val versionNombre = version()
        val versionCodigo = codigoDeVersion()

        val dto = DiagnosticoDto.de(
            r, versionNombre, versionCodigo,
        )
        mutex.withLock {
            val ahora = System.currentTimeMillis()
            // The newest goes first, expired entries are removed, and only five are kept. With
            // five queued, adding one discards the oldest.
            guardar((listOf(dto) + leer().filter { k -> dentroTope(momentoMs(k), ahora) }).take(5))
        }
        // Called after releasing the lock, because drenar takes the same Mutex and a Mutex is not
        // reentrant, so calling it inside withLock would hang.
        drenar()
    }

    /** Si el panel guardado tiene la ruta de diagnóstico. */
    suspend fun panelLoRecibe(): Boolean =
        !rutas.faltaEnElPanelGuardado(RutasDelPanel.Ruta.DIAGNOSTICO)

    /** Borra la cola y la lista de recibidos. */
    suspend fun borrarTodo() {
        mutex.withLock {
            runCatching { prefs.edit().remove(CLAVE_COLA).remove(CLAVE_RECIBIDOS).commit() }
        }
        // Set after releasing the lock. The prefs were already cleared above.
        _recibidos.value = emptySet()
    }

    /**
     * Vacía la cola enviando los diagnósticos de uno en uno, mientras el túnel esté arriba
     * y la respuesta no pida parar. Lo que queda sin enviar se vuelve a guardar.
     */
    suspend fun drenar() = mutex.withLock {
        val ahora = System.currentTimeMillis()
        var pendientes = leer().filter { dentroTope(momentoMs(it), ahora) }
        if (pendientes.isEmpty()) return@withLock

        if (!TunnelMonitor.checkTunnelNow()) return@withLock

        // Sin panel al que apuntar no hay a quién enviar.
        val panel = panel() ?: return@withLock
        if (rutas.falta(RutasDelPanel.Ruta.DIAGNOSTICO, panel)) return@withLock

        // The tunnel is checked again before each send, so a drop mid-drain keeps the rest queued.
        while (pendientes.isNotEmpty() && TunnelMonitor.checkTunnelNow()) {
            val primero = pendientes.first()
            val codigo = try {
                api.enviar("$panel$RUTA", primero).code()
            } catch (e: IOException) {
                null // el panel no responde
            } catch (t: Throwable) {
                Log.w(TAG, "enviar: ${t.javaClass.simpleName}")
                null
            }

            if (codigo != null) rutas.anotar(RutasDelPanel.Ruta.DIAGNOSTICO, panel, codigo)
            if (codigo != null && codigo in 200..299) anotarRecibido(pendientes.first().momento)
            // On GUARDAR_Y_PARAR the current item is not dropped, so it stays first in the saved
            // queue and is retried on the next drain.
            if (ReglasDeAvisos.trasEnviar(codigo) == ReglasDeAvisos.TrasEnviar.GUARDAR_Y_PARAR) break
            // Any other outcome drops the item, a rejecting 4xx included.
            pendientes = pendientes.drop(1)
        }
        // Only reached after the loop. The early returns leave the stored queue untouched, expired
        // entries included.
        guardar(pendientes)
    }

    private fun version(): String? = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull()

    /** La URL del panel activo, sin la última parte de la ruta; null si no hay. */
    private suspend fun panel(): String? =
        runCatching { secureStore.getString("active_panel_url") }
            .getOrNull()?.substringBeforeLast('/')?.takeIf { it.isNotBlank() }

    private fun guardar(lista: List<DiagnosticoDto>) {
        runCatching { prefs.edit().putString(CLAVE_COLA, gson.toJson(lista)).commit() }
    }

    /** Si el momento no está más de un día en el futuro ni tiene más de siete días. */
    private fun dentroTope(ms: Long, ahora: Long): Boolean {
        return ms <= ahora + FUTURO_MAX_MS && ahora - ms <= EDAD_MAX_MS
    }

    /**
     * An unparseable momento becomes 0L, which is more than seven days old, so dentroTope drops
     * that entry.
     */
    private fun momentoMs(dto: DiagnosticoDto): Long = runCatching { Instant.parse(dto.momento).toEpochMilli() }.getOrDefault(0L)

    /**
     * Unreadable JSON yields an empty queue, and null entries are removed.
     */
    private fun leer(): List<DiagnosticoDto> = runCatching {
        prefs.getString(CLAVE_COLA, null)
            ?.let { gson.fromJson<List<DiagnosticoDto?>?>(it, tipoDeCola).orEmpty().filterNotNull() }
            .orEmpty()
    }.getOrDefault(emptyList())

    /** El código de la versión, que en API 28+ es `longVersionCode`. */
    private fun codigoDeVersion(): Long? = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }.getOrNull()

    private fun anotarRecibido(momento: String) {
        // Moves the momento to the front without duplicating it and keeps the newest twenty.
        val lista = (listOf(momento) + leerRecibidos().filter { it != momento })
            .take(CAPACIDAD_RECIBIDOS)
        runCatching { prefs.edit().putString(CLAVE_RECIBIDOS, lista.joinToString(SEPARADOR)).commit() }
        _recibidos.value = lista.toSet()
    }

    private fun leerRecibidos(): List<String> = runCatching {
        prefs.getString(CLAVE_RECIBIDOS, null)?.split(SEPARADOR)?.filter { it.isNotBlank() }
    }.getOrNull().orEmpty()

    companion object {
        const val PREFS = "etv_diagnosticos_pendientes"
        const val CLAVE_COLA = "cola_json"
        private const val CLAVE_RECIBIDOS = "recibidos"
        const val RUTA = "/clients/me/diagnostico"
        private const val TAG = "ETV_DIAGNOSTICO"

        private const val CAPACIDAD_RECIBIDOS = 20
        private const val SEPARADOR = "|"

        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
        private const val EDAD_MAX_MS = 7L * 24 * 60 * 60 * 1000
        // 24 × 60 × 60 × 1000 = 86,400,000 ms.
        private const val FUTURO_MAX_MS = 24L * 60 * 60 * 1000
    }
}
