package com.dorvivik.core.network.panel.marca

import android.content.Context
import android.util.Log
import app.devicekey.SecureStore
import com.dorvivik.core.network.panel.RutasDelPanel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.ResponseBody

/**
 * Marca blanca que manda el panel: se pregunta, se guarda en disco y se publica
 * en [guardada].
 *
 * Se para al cortar sesión (olvidar): si una pregunta acaba después, no
 * escribe nada en una caja sin cuenta.
 */
@Singleton
class MarcaBlancaDelPanel @Inject constructor(
    @ApplicationContext context: Context,
    private val api: MarcaBlancaApiService,
    private val secureStore: SecureStore,
    private val rutas: RutasDelPanel,
) {

    private val almacen = AlmacenDeLaMarcaBlanca(File(context.filesDir, CARPETA))

    private val lector = LectorDeLaMarcaBlanca(
        almacen = almacen,
        { url ->
            val response = api.marca(url)
            // The result is stored under the panel base, the same key refrescar() later passes to
            // rutas.falta().
            rutas.anotar(RutasDelPanel.Ruta.MARCA, url.removeSuffix("/clients/me/marca"), response.code())
            response.code() to response.body()
        },
        bajar = { url ->
            val response = api.pieza(url)
            val datos = try {
                // The body is read only on a 2xx code. A null result means a failed request or a
                // body over the size cap.
                val body = response.takeIf { it.isSuccessful }?.body()
                body?.let { leerConTope(it) } to response.code()
            } finally {
                response.body()?.close()
                response.errorBody()?.close()
            }
            datos.second to datos.first
        },
    )

    private val _guardada = MutableStateFlow<MarcaBlanca?>(null)
    val guardada: StateFlow<MarcaBlanca?> = _guardada.asStateFlow()

    /**
     * Keeps generacion, ultimaRespuestaMs, the disk copy and _guardada changing together, so
     * olvidar() never interleaves with a refresh's write.
     */
    private val candado = Any()

    // Sube con cada olvidar(); refrescar() la captura al empezar y, si cambió
    // mientras se preguntaba, no escribe nada.
    @Volatile private var generacion = 0L
    @Volatile private var ultimaRespuestaMs: Long = 0L

    /** Lee lo guardado en disco y lo publica. */
    fun cargarLaGuardada(): MarcaBlanca? = almacen.leer().also { _guardada.value = it }

    fun ficheroQueSePinta(marca: MarcaBlanca?, cual: String): File? =
        almacen.ficheroQueSePinta(marca, cual)

    fun olvidar() {
        synchronized(candado) {
            generacion++
            ultimaRespuestaMs = 0L
            almacen.olvidar()
            _guardada.value = null
        }
    }

    /**
     * false solo si la pregunta al panel falló; true en los demás casos, también
     * si se olvidó la marca mientras tanto.
     */
    suspend fun refrescar(): Boolean {
        // Captured before any suspension, so an olvidar() during the network calls is detected
        // afterwards.
        val inicio = generacion
        // A failing store read is treated like having no panel: the decision is Nada, not Fallo,
        // so refrescar() still returns true.
        val panel = runCatching { secureStore.getString("active_panel_url") }
            .getOrNull()?.trim()?.trimEnd('/')

        val decision = when {
            panel.isNullOrEmpty() -> DecisionDeLaMarca.Nada
            rutas.falta(RutasDelPanel.Ruta.MARCA, panel) -> DecisionDeLaMarca.Nada
            else -> lector.preguntar(panel)
        }

        return synchronized(candado) {
            // Se olvidó la marca mientras se preguntaba: no se escribe nada.
            if (inicio != generacion) return true

            // Storage errors are only logged. The return value and ultimaRespuestaMs still follow
            // the panel's answer.
            runCatching { almacen.aplicar(decision) }.onFailure {
                Log.w(TAG, "marca: no se pudo guardar (${it.javaClass.simpleName})")
            }
            // Un fallo no cuenta como respuesta del panel.
            if (decision != DecisionDeLaMarca.Fallo) {
                ultimaRespuestaMs = System.currentTimeMillis()
            }
            // Se publica lo que quedó en disco, no lo que llegó.
            _guardada.value = almacen.leer()
            decision != DecisionDeLaMarca.Fallo
        }
    }

    /**
     * Cuándo fue la última vez que el panel contestó, con marca o sin ella
     * (0 si nunca o tras olvidar). Los fallos no cuentan.
     */
    fun ultimaRespuesta(): Long = ultimaRespuestaMs

    /** Lee el cuerpo con un tope de tamaño; null si lo pasa. */
    private fun leerConTope(body: ResponseBody): ByteArray? {
        // contentLength() is -1 when the size is unknown, so this only rejects bodies that declare
        // an oversize length. The loop below catches the rest.
        if (body.contentLength() > TOPE_BYTES) return null

        val out = ByteArrayOutputStream()
        body.byteStream().use { lee ->
            val buf = ByteArray(16 * 1024)
            while (true) {
                val n = lee.read(buf)
                if (n < 0) break
                out.write(buf, 0, n)
                // Stops once the bytes pass 2 MB, so at most one extra 16 KB chunk is held in
                // memory.
                if (out.size() > TOPE_BYTES) return null
            }
        }
        return out.toByteArray()
    }

    companion object {
        private const val TAG = "ETV_MARCA"

        /** Carpeta dentro de filesDir donde se guarda la marca. */
        const val CARPETA = "marca_blanca"

        /** Tamaño máximo de una pieza (2 MB). */
        private const val TOPE_BYTES = 2L * 1024 * 1024
    }
}
