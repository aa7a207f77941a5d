package account.status

import app.retry.CheckOutcome

/**
 * Hecho de verificación: si hay una comprobación en curso, el último resultado y cuándo ocurrió.
 * Es SOLO información.
 */
data class EstadoDeLaComprobacion(
    /** true = hay una comprobación en curso. */
    val comprobando: Boolean = false,
    /** Resultado de la última comprobación; null = aún sin ninguna. */
    val ultimo: CheckOutcome? = null,
    /** Hora (ms) de la última comprobación; null = aún no hubo ninguna. */
    val horaMs: Long? = null,
    /**
     * Instante en que se reintenta sola. La UI lo convierte en cuenta atrás. null si ese no es el caso.
     */
    val proximaMs: Long? = null,
)
