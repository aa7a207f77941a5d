/*
 * Measures the round-trip time to the node by running the system ping once and turning its output
 * into a PingResult. eco checks the address and the tunnel, then starts the process. It reads the
 * output and the exit code on the IO dispatcher while a sibling watchdog coroutine kills the
 * process after MAXIMO_MS. The shared excedido flag turns a killed run into PingNoReply.
 */
package com.dorvivik.core.network.diagnostico

import app.diagnostics.DiagnosticRules
import diagnostics.PingError
import diagnostics.PingNoReply
import diagnostics.PingResult
import diagnostics.PingSuccess
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import tunnel.TunnelMonitor

// Mide el eco al nodo con el binario ping del sistema; un vigía mata el
// proceso si no termina dentro de MAXIMO_MS.
class EcoPorPing(
    private val ipDelNodo: () -> String?,
) {
    suspend fun eco(): PingResult {
        val ip = ipDelNodo()
        // Addresses the rules reject end with PingError before any process starts.
        if (!DiagnosticRules.isPrivateAddress(ip)) return PingError
        if (!TunnelMonitor.checkTunnelNow()) return PingNoReply

        // A launch failure is reported as PingError, unlike runtime failures, which become
        // PingNoReply.
        val proceso = try {
            ProcessBuilder(orden(ip!!)).redirectErrorStream(true).start()
        } catch (e: Throwable) {
            return PingError
        }

        return try {
            coroutineScope {
                val excedido = AtomicBoolean(false)
                // Vigía: al vencer el plazo marca el exceso y mata el proceso.
                val vigia = launch {
                    try {
                        delay(MAXIMO_MS)
                        excedido.set(true)
                        proceso.destroy()
                        // After killing the process the watchdog stays suspended until the main
                        // branch cancels it, and its finally destroys the process again on every
                        // exit path.
                        awaitCancellation()
                    } finally {
                        proceso.destroy()
                    }
                }
                try {
                    // Output is read to end of stream before waitFor, and destroying the process
                    // lets both blocking calls finish.
                    val salida = runInterruptible(Dispatchers.IO) { leerSalida(proceso) }
                    val codigo = runInterruptible(Dispatchers.IO) { esperarSalida(proceso) }
                    // A timeout wins over any partial output already read.
                    if (excedido.get()) PingNoReply else leer(salida, codigo)
                } finally {
                    vigia.cancel()
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's cancellation still propagates.
            throw e
        } catch (e: Throwable) {
            PingNoReply
        } finally {
            proceso.destroy()
        }
    }

    private fun leerSalida(proceso: Process): String =
        proceso.inputStream.bufferedReader().use { it.readText().take(4_000) }

    private fun esperarSalida(proceso: Process): Int = proceso.waitFor()

    companion object {
        const val BINARIO = "/system/bin/ping"
        const val MAXIMO_MS = 3_000L
        private val TIEMPO = Regex("""time[=<]\s*([0-9]+(?:[.,][0-9]+)?)\s*ms""")

        // One packet, numeric output, and ping's own 2-second deadline, which is shorter than the
        // 3-second watchdog.
        fun orden(ip: String): List<String> = listOf(BINARIO, "-n", "-c", "1", "-w", "2", ip)

        fun leer(salida: String, codigo: Int): PingResult {
            val ms = TIEMPO.find(salida)
                ?.groupValues?.get(1)
                ?.replace(',', '.')
                ?.toDoubleOrNull()
            return when {
                // "time=0.4 ms" rounds to 0 and is clamped to 1. "time=12,6 ms" becomes 13. Exit
                // code 1, or 0 with no time, gives PingNoReply.
                codigo == 0 && ms != null -> PingSuccess(maxOf(1L, Math.round(ms)))
                codigo == 0 || codigo == 1 -> PingNoReply
                else -> PingError
            }
        }
    }
}
