package renewal

/** Paso de la pantalla del aviso de renovación tras la primera respuesta del cliente. */
sealed class RenewalState {
    /** El aviso tal cual. */
    object Idle : RenewalState()

    /** Renovación pedida. */
    object Sent : RenewalState()

    /** Pide escribir BAJA para confirmar que no se renueva. */
    object Confirm : RenewalState()

    /** Baja registrada. */
    object CancellationConfirmed : RenewalState()
}
