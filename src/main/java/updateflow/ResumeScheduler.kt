package updateflow

import android.os.Handler
import android.os.Looper
import seguimiento.SeguimientoDeInstalacion

/** Lo que la vuelta a la app apunta y deja programado al reabrir el aviso de Android. */
object ResumeScheduler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** El aviso de Android vuelve a salir ([cuando]): como en cada lanzamiento del instalador, se apunta y se avisa. */
    fun mark(cuando: String) {
        SeguimientoDeInstalacion.marcar("lanzada", cuando)
        runCatching { SeguimientoDeInstalacion.alLanzar?.invoke() }
    }

    /** [tarea] corre en el hilo principal pasados [ms]. */
    fun schedule(ms: Long, tarea: () -> Unit) {
        handler.postDelayed(tarea, ms)
    }
}
