package app.diagnostics

/** One echo to the node's meter: its latency, or why there was none. */
sealed interface EcoResult

data class EcoLatencia(val ms: Long) : EcoResult

/** The node's address is not known yet. */
object EcoSinDireccion : EcoResult

object EcoSinRespuesta : EcoResult
