package instalacion

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow

/** The notice an update install has raised for the screens. */
enum class AvisoDeInstalacion { NINGUNA, SIN_ESPACIO }

/** The space the device had when an install was launched, for the version launched. */
data class EspacioAlLanzar(val versionCode: Long, val libre: Long, val asignable: Long?)

/** What the app finds on coming back after sending the user to Android's installer. */
object EstadoDeReapertura {
    /** The installer's answer for the launch; null until one comes. */
    val resultado = MutableStateFlow<Any?>(null)

    /** The installer's message and session with that answer (EXTRA_STATUS_MESSAGE, EXTRA_SESSION_ID). */
    @Volatile var mensaje: String? = null
    @Volatile var sesion: Int? = null

    /** The notice to show on coming back; null for none. */
    val aviso = MutableStateFlow<Any?>(null)
}

/** What a launch waiting for the installer's line is told to do. */
enum class TurnoDeLinea { SEGUIR, CORTADA, APLAZADA }

/**
 * The line in front of Android's system installer: one launch at a time, freed 15 s after a launch or
 * when a launch gives up.
 */
object LineaDeInstalador {
    val ocupada = MutableStateFlow(false)

    /** False while something else must go first; a launch then waits in the queue. */
    @Volatile
    var puedeSeguir = true

    /** System.nanoTime of the last launch, so only its own timer frees the line. */
    @Volatile
    var ultimoLanzamientoNs = 0L

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun pedirTurno(quien: String) {
        ocupada.value = true
    }

    fun programar(ms: Long, tarea: () -> Unit) {
        handler.postDelayed(tarea, ms)
    }

    /** A launch put off: it runs once the line is free again. */
    fun encolar(lanzar: () -> Boolean) {
        programar(15_000L) { if (!ocupada.value) lanzar() else encolar(lanzar) }
    }
}
