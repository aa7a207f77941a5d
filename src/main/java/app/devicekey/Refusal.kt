package app.devicekey

/** Resultado negativo, con un motivo legible. */
data class Refusal(val reason: String) : VerificationResult() {
    /**
     * The text carries only the reason, with nothing about the result type.
     */
    override fun toString(): String = "No(motivo=$reason)"
}
