package recuperacion

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** La pausa entre dos intentos de levantar el túnel, sea quien sea quien los pida. */
object EsperaDelTunel {
    /** Lo menos que separa dos intentos. */
    const val ENTRE_INTENTOS_MS = 1_000L

    @Volatile
    private var ultimoIntento = 0L

    private val cerrojo = Mutex()

    /** Espera lo que falte para que el intento anterior quede [ENTRE_INTENTOS_MS] atrás. */
    suspend fun esperar() = cerrojo.withLock {
        val falta = ultimoIntento + ENTRE_INTENTOS_MS - System.currentTimeMillis()
        if (falta > 0) delay(falta)
        ultimoIntento = System.currentTimeMillis()
    }
}
