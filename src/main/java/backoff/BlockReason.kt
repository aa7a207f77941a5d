package backoff

/** Por qué una racha de fallos da la red por inalcanzable; [label] es lo que se anota. */
enum class BlockReason(val label: String) {
    /** Hubo un fallo de transporte (tiempo agotado o conexión rechazada). */
    TRANSPORTE("transporte"),

    /** Los nombres no resuelven desde hace un rato. */
    NOMBRES_SOSTENIDOS("nombres_sostenidos"),
}

/** La clase de un fallo de red que cuenta para la racha. */
enum class LoadPhaseMapping { TRANSPORTE, NOMBRE }
