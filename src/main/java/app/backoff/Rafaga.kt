package app.backoff

/**
 * Ráfaga de fallos contra un destino, ya cerrada.
 *
 * Salida de [BurstTracker]; es un descriptor inmutable.
 *
 * @property destino destino del grupo de fallos.
 * @property fallos fallos acumulados en la ráfaga.
 * @property inicioMs instante del primer fallo (ms).
 * @property duracionMs tiempo entre el primer y el último fallo (ms).
 */
data class Rafaga(
    val destino: String,
    val fallos: Int,
    val inicioMs: Long,
    val duracionMs: Long,
)
