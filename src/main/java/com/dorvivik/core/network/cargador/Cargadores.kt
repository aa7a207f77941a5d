package com.dorvivik.core.network.cargador

import android.content.Context
import android.os.StatFs
import com.dorvivik.core.network.PlayerHttpClient
import dagger.hilt.android.qualifiers.ApplicationContext
import app.vpn.ramDelAparatoMb
import okhttp3.OkHttpClient
import java.io.File
import java.security.MessageDigest
import java.util.Timer
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.schedule

/**
 * Gestor de las parejas de carga. Cada título encendido (precarga o
 * reproducción) tiene un [Cargador] con su [FuenteRemotaHttp] y su
 * [AlmacenDeTrozos], servido por [ServidorLocal] bajo su clave.
 *
 * Los trozos viven en la carpeta de caché [ALMACEN], que se barre al arrancar.
 */
@Singleton
class Cargadores @Inject constructor(
    @ApplicationContext private val context: Context,
    @PlayerHttpClient private val cliente: OkHttpClient,
) {

    /** Estado de una pareja: precalentando, o ya al servicio del reproductor. */
    enum class Estado { PRECARGA, REPRODUCCION }

    /**
     * Una pareja y su reloj de vida. `retenida` impide que caduque mientras
     * la precarga esté retenida.
     */
    class Entrada(
        val url: String,
        val cargador: Cargador,
        var estado: Estado,
        val desdeMs: Long,
    ) {
        @Volatile
        var retenida: Boolean = false

        @Volatile
        var caducaEnMs: Long = Long.MAX_VALUE
    }

    /** La decisión de la última llamada a [precargar]; `null` si aún no hubo ninguna. */
    @Volatile
    var ultimaDecision: ReglasDeLaPrecarga.Decision? = null
        private set

    private val porUrl = LinkedHashMap<String, Entrada>()
    private val porClave = HashMap<String, Cargador>()
    /**
     * The server looks up keys from its own threads, so it takes the same lock as the methods that
     * change porClave.
     */
    private val servidor = ServidorLocal { clave -> synchronized(this@Cargadores) { porClave[clave] } }
    private val reloj = Timer("cargadores", true)
    private val guardados by lazy { IndicesGuardados(File(context.cacheDir, INDICES)) }
    // El instante de la última precarga abierta; -1 si aún no hubo ninguna.
    @Volatile private var ultimaPrecargaMs = -1L
    private val secuencia = AtomicLong()

    init {
        // Lo que quedó de una ejecución anterior ya no tiene dueño: se borra.
        runCatching {
            // A failure here is swallowed so that construction always completes.
            File(context.cacheDir, ALMACEN).listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    /**
     * Prepara la pareja para reproducir [url]. `null` si el aparato no usa
     * cargador para este título.
     */
    @Synchronized
    fun paraReproducir(url: String, duracionMs: Long?): Cargador? {
        val entrada = porUrl[url]
        // Se cierran todas las demás parejas; la de esta url, si existe, pasa a reproducción.
        porUrl.values.filter { it !== entrada }.forEach { cerrar(it) }
        if (entrada != null) {
            entrada.estado = Estado.REPRODUCCION
            // An existing pair already knows its total, so the window can use it; a new pair
            // starts with null.
            entrada.cargador.reproducir(ventanaDelAparato(duracionMs, entrada.cargador.total))
            return entrada.cargador
        }
        val ventana = ventanaDelAparato(duracionMs, null)
        // If the loader is not used, nothing is registered and the caller gets null.
        if (!ventana.usaCargador) return null
        return nueva(url, ventana, Estado.REPRODUCCION, System.currentTimeMillis()).also {
            it.cargador.reproducir(ventana)
        }.cargador
    }

    /**
     * Abre, si las reglas lo permiten, una pareja de precarga para [url] y
     * devuelve la decisión tomada.
     */
    @Synchronized
    fun precargar(
        url: String,
        duracionMs: Long?,
        extension: String?,
        desdeMs: Long? = null,
    ): ReglasDeLaPrecarga.Decision {
        // A url already open counts as preloaded. Its clock is not rearmed and ultimaPrecargaMs
        // does not move.
        if (porUrl[url] != null) {
            ultimaDecision = ReglasDeLaPrecarga.Decision.PRECARGAR
            return ReglasDeLaPrecarga.Decision.PRECARGAR // ya está precargada o reproduciéndose
        }
        val ahora = System.currentTimeMillis()
        val ventana = ventanaDelAparato(duracionMs, null)
        // -1 tells the rules that no preload has happened yet. Otherwise this is the milliseconds
        // since the last one.
        val desdeUltima = if (ultimaPrecargaMs < 0) -1L else ahora - ultimaPrecargaMs
        val decision = ReglasDeLaPrecarga.decidir(reproduciendo(), desdeUltima, ventana.usaCargador)
        ultimaDecision = decision
        if (decision != ReglasDeLaPrecarga.Decision.PRECARGAR) return decision
        // Sólo una precarga a la vez: la anterior se cierra.
        cancelarPrecarga()
        val entrada = nueva(url, ventana, Estado.PRECARGA, ahora)
        ultimaPrecargaMs = ahora
        entrada.cargador.precargar(
            bytesDelPrincipio = ReglasDeLaPrecarga.bytesDelPrincipio(ventana.bytesPorMinuto),
            bytesDeLaCola = ReglasDeLaPrecarga.bytesDeLaCola(extension),
            fraccionDelReloj = ReglasDeLaPrecarga.fraccionDeReanudar(desdeMs, duracionMs),
            byteDelReloj = ReglasDeLaPrecarga.byteDeReanudar(
                desdeMs,
                duracionMs,
                puntoGuardado(url),
            ),
            desdeMs = desdeMs,
        )
        armarReloj(entrada)
        return decision
    }

    /** Recalcula la ventana de la pareja de [url] si está en reproducción. */
    @Synchronized
    fun ajustar(url: String, duracionMs: Long) {
        val entrada = porUrl[url] ?: return
        if (entrada.estado != Estado.REPRODUCCION) return
        entrada.cargador.reproducir(ventanaDelAparato(duracionMs, entrada.cargador.total))
    }

    /** El punto que se recordaba del título; `null` si no hay o no se puede leer. */
    private fun puntoGuardado(url: String): ReglasDeLaPrecarga.Punto? =
        runCatching {
            // The stored value is "ms:bytes:total:instant"; only the first three build the Punto.
            // A missing field or a bad number gives null.
            puntos
                .getString(claveDe(url), null)
                ?.split(':')
                ?.let { ReglasDeLaPrecarga.Punto(it[0].toLong(), it[1].toLong(), it[2].toLong()) }
        }.getOrNull()

    /**
     * Recuerda el punto de [c] junto con su total y el instante actual. Se
     * guardan como mucho [PUNTOS_MAX]: los más antiguos se descartan.
     */
    fun recordarPunto(url: String, c: Cargador) {
        val total = c.total ?: return
        // Nothing is stored without a known total or with a point at zero or below.
        if (c.puntoMs <= 0 || c.puntoBytes <= 0) return
        runCatching {
            puntos.edit()
                .putString(claveDe(url), "${c.puntoMs}:${c.puntoBytes}:$total:${System.currentTimeMillis()}")
                .also { editor ->
                    val todos = puntos.all - claveDe(url)
                    // Sizes count the points of other titles plus this one. The oldest go first by the last
                    // field, and values that fail to parse sort as 0, so they go first. Example:
                    // 203 other titles stored removes the 4 oldest.
                    if (todos.size + 1 > PUNTOS_MAX) {
                        todos.entries.sortedBy { (it.value as? String)?.substringAfterLast(':')?.toLongOrNull() ?: 0L }
                            .take(todos.size + 1 - PUNTOS_MAX)
                            .forEach { editor.remove(it.key) }
                    }
                }.apply()
        }
    }

    /** Marca como retenida la pareja de [url] si es de precarga. */
    @Synchronized
    fun retener(url: String) {
        porUrl[url]?.takeIf { it.estado == Estado.PRECARGA }?.let {
            it.retenida = true
        }
    }

    /** Cierra la pareja de [url] si está en reproducción. */
    @Synchronized
    fun soltar(url: String) {
        porUrl[url]?.takeIf { it.estado == Estado.REPRODUCCION }?.let {
            cerrar(it)
        }
    }

    /** Quita la retención de la precarga de [url] y vuelve a armar su reloj de vida. */
    @Synchronized
    fun liberar(url: String) {
        // Only a retained preload is released. The clock restarts with a full VIDA_MS from now.
        porUrl[url]?.takeIf { it.estado == Estado.PRECARGA && it.retenida }?.let {
            it.retenida = false
            armarReloj(it)
        }
    }

    /** `true` si alguna pareja está en reproducción. */
    @Synchronized
    fun reproduciendo(): Boolean = porUrl.values.any { it.estado == Estado.REPRODUCCION }

    /** La pareja activa de una url. */
    @Synchronized
    fun activo(url: String): Cargador? = porUrl[url]?.cargador

    /** `true` si la pareja de [url] es de precarga. */
    @Synchronized
    fun estaPrecargada(url: String): Boolean = porUrl[url]?.estado == Estado.PRECARGA

    /** Cierra las precargas de [url], o todas si es `null`. */
    @Synchronized
    fun cancelarPrecarga(url: String? = null) {
        // The filtered copy is what lets cerrar change porUrl while iterating.
        porUrl.values
            .filter { it.estado == Estado.PRECARGA && (url == null || it.url == url) }
            .toList()
            .forEach { cerrar(it) }
    }

    /** La URL del servidor local bajo la que se sirve [cargador]. */
    fun urlLocal(cargador: Cargador, extension: String?): String = servidor.url(cargador.clave, extension)

    /**
     * Retira la pareja de los índices y cierra su cargador en un hilo propio,
     * para no bloquear a quien tiene el lock.
     */
    private fun cerrar(entrada: Entrada) {
        porUrl.remove(entrada.url)
        porClave.remove(entrada.cargador.clave)
        // The pair leaves both maps before the close begins, so the server stops finding its key.
        // The close runs on a daemon thread so it finishes outside the lock.
        Thread({ entrada.cargador.cerrar() }, "cargador-cierre").apply {
            isDaemon = true
            start()
        }
    }

    private fun nueva(
        url: String,
        ventana: VentanaDelCargador.Ventana,
        estado: Estado,
        desdeMs: Long,
    ): Entrada {
        val clave = claveDe(url)
        // The sequence number gives each pair its own folder. A new pair for the same url then
        // never shares files with one still closing on another thread.
        val carpeta = File(context.cacheDir, "$ALMACEN/$clave-${secuencia.incrementAndGet()}")
        // AVI urls are marked fiable, and their pair is seeded from the saved index under the same
        // key.
        val porByte = ReglasDeLaPrecarga.esAvi(url)
        return Entrada(
            url = url,
            cargador =
                Cargador(
                    clave = clave,
                    remoto = FuenteRemotaHttp(cliente, url),
                    almacen = AlmacenDeTrozos(carpeta),
                    ventana = ventana,
                    alSuceso = { s -> TelemetriaDelCargador.suceso(s) },
                    fiable = porByte,
                    // Al acabar, guarda la semilla de lo reproducido si queda disco de sobra.
                    alBajar = { visto ->
                        if (visto.reproducido && libreEnDisco() > HOLGURA_MARGEN_BYTES) {
                            // A seed is saved only after playback and while more than 700 MiB
                            // (734,003,200 bytes) stays free.
                            visto.semillaParaGuardar()?.let { guardados.guardar(visto.clave, it) }
                        }
                    },
                ),
            estado = estado,
            desdeMs = desdeMs,
        ).also {
            if (porByte) {
                it.cargador.sembrar { guardados.leer(clave) }
            }
            porUrl[url] = it
            porClave[clave] = it.cargador
        }
    }

    /** Fija la caducidad de [e] y programa su cierre si para entonces sigue sin usarse. */
    private fun armarReloj(e: Entrada) {
        e.caducaEnMs = System.currentTimeMillis() + VIDA_MS
        // Every arming adds a new task and older tasks stay scheduled. Each task checks the
        // entry's current caducaEnMs, so a task from before a liberar cannot close the pair early.
        reloj.schedule(VIDA_MS) {
            synchronized(this@Cargadores) {
                // The identity check stops a stale task from closing a newer pair opened later for
                // the same url.
                porUrl[e.url]
                    ?.takeIf { it === e && ReglasDeLaPrecarga.caducaSinPulsar(e.estado == Estado.PRECARGA, e.retenida, System.currentTimeMillis(), e.caducaEnMs) }
                    ?.let(::cerrar)
            }
        }
    }

    /** Bytes libres del disco de la caché; 0 si no se pueden leer. */
    fun libreEnDisco(): Long = runCatching { StatFs(context.cacheDir.path).availableBytes }.getOrDefault(0L)

    /** Borra las semillas guardadas y los puntos recordados. */
    fun olvidarLosTitulos() {
        guardados.borrarTodo()
        runCatching { puntos.edit().clear().apply() }
    }

    /** La ventana del cargador según la memoria del aparato y el disco libre. */
    fun ventanaDelAparato(
        duracionMs: Long?,
        total: Long?,
    ): VentanaDelCargador.Ventana =
        VentanaDelCargador.calcular(
            ramTotalBytes = ramDelAparatoMb * VentanaDelCargador.MB,
            libreBytes = libreEnDisco(),
            tamanoBytes = total,
            duracionMs = duracionMs,
        )

    private val puntos by lazy {
        context.getSharedPreferences("etv_cargador_puntos", Context.MODE_PRIVATE)
    }

    companion object {
        private const val VIDA_MS = 60_000L
        private const val ALMACEN = "cargador"

        /** Carpeta de las semillas guardadas. */
        private const val INDICES = "cargador-indices"

        /** Disco libre mínimo para guardar una semilla. */
        private const val HOLGURA_MARGEN_BYTES = 700L * 1024 * 1024

        /** Máximo de puntos recordados. */
        private const val PUNTOS_MAX = 200

        /** Clave estable de una url: los 8 primeros bytes de su SHA-256, en hexadecimal. */
        fun claveDe(url: String): String = MessageDigest
            .getInstance("SHA-256")
            .digest(url.toByteArray())
            .take(8)
            .joinToString("") { "%02x".format(it) }
    }
}
