package com.dorvivik.core.network.tmdb

import com.dorvivik.core.network.tmdb.ReglasDeLaFuenteDeTmdb.Estado
import com.dorvivik.core.network.tmdb.ReglasDeLaFuenteDeTmdb.Fuente
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * De dónde salen ahora los datos de TMDB. Se pregunta al panel (`/tmdb/fuente`) cuando toca
 * revisar, se guarda como texto y las consultas van por la fuente vigente: el proxy del panel
 * (`/tmdb<consulta>`) cuando la fuente es el panel; con otra fuente no se pide nada.
 */
class EstadoDeTmdb(
    private val estadoGuardado: () -> String?,
    private val guardarEstado: (String) -> Unit,
    private val urlDelPanel: suspend () -> String?,
    private val nube: suspend (String) -> RespuestaHttp?,
    private val alCambiarEstado: (Estado) -> Unit,
    private val ahoraMs: () -> Long = System::currentTimeMillis,
) {
    private val unaPregunta = Mutex()

    @Volatile
    private var estado: Estado? = null

    /** La fuente vigente; pregunta al panel si no hay ninguna guardada o ya toca revisarla. */
    suspend fun actual(): Estado = unaPregunta.withLock {
        val guardado = estado ?: leer(estadoGuardado())?.also { estado = it }
        if (guardado != null && ahoraMs() < guardado.revisarEnMs) return guardado
        val panel = urlDelPanel() ?: return guardado ?: Estado(Fuente.NINGUNA, 0L)
        val r = nube("$panel/tmdb/fuente")
        val fuente = r?.cuerpo?.let { Regex("\"fuente\"\\s*:\\s*\"([a-z]+)\"").find(it)?.groupValues?.get(1) }
        val revisar = r?.cuerpo?.let { Regex("\"revisarEnSegundos\"\\s*:\\s*(\\d+)").find(it)?.groupValues?.get(1)?.toLongOrNull() }
        val nuevo = ReglasDeLaFuenteDeTmdb.trasPreguntar(r?.codigo, fuente, revisar, guardado?.fuente, ahoraMs())
        estado = nuevo
        guardarEstado("${nuevo.fuente.clave}|${nuevo.revisarEnMs}|${nuevo.panelViejo}")
        if (guardado == null || guardado.fuente != nuevo.fuente || guardado.panelViejo != nuevo.panelViejo) {
            alCambiarEstado(nuevo)
        }
        nuevo
    }

    /** La próxima consulta vuelve a preguntar por la fuente. */
    fun revisarYa() {
        estado = estado?.copy(revisarEnMs = 0L)
    }

    /** Una consulta de TMDB (p. ej. "/movie/603") por la fuente vigente; null si no hay por dónde. */
    suspend fun pedir(consulta: String): RespuestaHttp? {
        if (actual().fuente != Fuente.PANEL) return null
        val panel = urlDelPanel() ?: return null
        return nube("$panel/tmdb$consulta")
    }

    private fun leer(texto: String?): Estado? {
        val partes = texto?.split('|')?.takeIf { it.size == 3 } ?: return null
        val fuente = Fuente.entries.firstOrNull { it.clave == partes[0] } ?: return null
        return Estado(fuente, partes[1].toLongOrNull() ?: 0L, partes[2].toBoolean())
    }
}
