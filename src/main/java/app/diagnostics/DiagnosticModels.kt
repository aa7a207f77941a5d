package app.diagnostics

/** Verdict of one check. */
enum class CheckStatus { CORRECTO, INSUFICIENTE, SIN_MEDIR }

/** The checks, in the order the diagnostic shows them. */
enum class CheckType { VELOCIDAD, ESTABILIDAD, WIFI, RESPUESTA, MEMORIA, ESPACIO, ANDROID, CUATRO_K }

/** Progress of one check while the diagnostic runs. */
enum class MeasureState { EN_COLA, MIDIENDO, HECHA }

enum class ConnectionType { WIFI, CABLE, OTRA }

enum class WifiBand { DOS_CUATRO, CINCO, SEIS }

enum class WifiIssue { BANDA_DE_2_4, SENAL_BAJA }

/** Highest resolution the connection and the device allow. */
enum class Resolution { CUATRO_K, HD, SD }

/** How the response echoes were taken: the node meter or a ping. */
enum class EchoMethod { MEDIDOR, PING }

/** Where the diagnostic is: in progress, finished, interrupted or idle. */
interface DiagnosticState

/** The route the echoes take: the node meter (its first echo already measured) or a ping. */
sealed interface EchoRoute

object PingRoute : EchoRoute

data class MeterRoute(val firstEchoMs: Long) : EchoRoute

/** Planned length of a diagnostic from its phases: device, echoes, speed (meter only), stability, Wi-Fi. */
class ReleaseCache {
    fun estimatedDurationMs(meter: Boolean, reachable: Boolean): Long =
        3_000L + 2_000L + 5_000L + (if (meter) 15_000L else 0L) + (if (reachable) 30_000L else 0L) + 2_000L
}
