/*
 * Pairs a restart reason with its delay in milliseconds, printed in Spanish.
 */
package app.retry

data class RestartReason(val reason: String, val delayMs: Long) {
    override fun toString(): String = "Reinicio(motivo=$reason, ms=$delayMs)"
}
