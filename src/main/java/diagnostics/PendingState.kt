package diagnostics

import app.diagnostics.DeviceReading
import app.diagnostics.EcoResult
import app.diagnostics.NetworkReading

/** One echo by the system's ping: its latency, no reply, or no ping at all. */
sealed interface PingResult

data class PingSuccess(val ms: Long) : PingResult

object PingNoReply : PingResult

object PingError : PingResult

/** The probes a diagnostic measures with: device, node, echoes, download speed and network. */
interface PendingState {
    suspend fun aparato(): DeviceReading
    suspend fun bajada(duracionMs: Long, calentamientoMs: Long, alAvanzar: (Double) -> Unit): Double?
    suspend fun ecoDelMedidor(): EcoResult
    suspend fun ecoPorPing(): PingResult
    fun nodo(): String?
    suspend fun red(): NetworkReading?
}
