/*
 * Turns diagnostic measurements into Spanish display text for each check. metricLabel gives the
 * heading, and metricValue picks and formats the matching measurement, showing a dash when data is
 * missing. Numbers pass through formatNumber, which prints a comma decimal separator.
 */
package app.account.ui

import app.diagnostics.CheckType
import app.diagnostics.ConnectionType
import app.diagnostics.DiagnosticRules
import app.diagnostics.Measurements
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.floor

object MetricFormatter {
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM")

    fun serverLabel(serverUrl: String?): String {
        // A null or blank URL gives the bare label; otherwise the trimmed text is appended after a
        // middle dot.
        val host = serverUrl?.trim()?.takeIf { it.isNotEmpty() }
        return if (host != null) "Servidor seguro · $host" else "Servidor seguro"
    }

    fun metricLabel(type: CheckType): String = when (type) {
        CheckType.VELOCIDAD -> "VELOCIDAD"
        CheckType.ESTABILIDAD -> "ESTABILIDAD"
        CheckType.WIFI -> "WI‑FI"
        CheckType.RESPUESTA -> "RESPUESTA DEL SERVIDOR"
        CheckType.MEMORIA -> "MEMORIA"
        CheckType.ESPACIO -> "ESPACIO LIBRE"
        CheckType.ANDROID -> "ANDROID"
        CheckType.CUATRO_K -> "4K Y HEVC POR HARDWARE"
    }

    // Falls back to a dash when the metric has no value
    fun metricValue(type: CheckType, m: Measurements, speedFallback: Double?): String =
        when (type) {
            // The measured speed counts only when meter is true; otherwise speedFallback is used.
            // One decimal is shown below 10: 7.46 gives "7,5 Mbps" and 23.6 gives "24 Mbps".
            CheckType.VELOCIDAD -> (m.speedMbps?.takeIf { m.meter } ?: speedFallback)?.let { speed ->
                "${formatNumber(speed, speed < 10)} Mbps"
            }

            CheckType.ESTABILIDAD -> m.stabilityEchos?.takeIf { echos -> echos.any { it != null } }?.let { echos ->
                val outages = DiagnosticRules.countPingOutages(echos)
                // The duration falls back to the echo count when stabilitySeconds is zero or
                // negative.
                val seconds = if (m.stabilitySeconds > 0) m.stabilitySeconds else echos.size
                "$outages ${if (outages == 1) "corte" else "cortes"} en $seconds s"
            }

            // Connection types other than cable and Wi-Fi yield null and so show the dash.
            CheckType.WIFI -> m.network?.let { network ->
                if (network.type == ConnectionType.CABLE) {
                    "Cable"
                } else if (network.type == ConnectionType.WIFI) {
                    DiagnosticRules.wifiBand(network.frequencyMhz)?.let { band ->
                        val base = "${formatNumber(band.ghz, band.ghz % 1.0 != 0.0)} GHz"
                        val quality = DiagnosticRules.signalQualityPercent(network.rssi)
                        if (quality != null) "$base · $quality %" else base
                    }
                } else null
            }

            // The median is truncated rather than rounded: 23.9 gives "23 ms".
            CheckType.RESPUESTA -> DiagnosticRules.medianPing(m.responseEchos)?.let { "${it.toLong()} ms" }
            CheckType.MEMORIA -> DiagnosticRules.memoryTierGb(m.apparatus?.totalMemoryBytes)?.let {
                formatGigabytes(it.toDouble())
            }

            // Negative byte counts show a dash. Bytes are divided by 10^9, so 2_340_000_000 gives
            // "2,3 GB".
            CheckType.ESPACIO -> m.apparatus?.freeSpaceBytes?.takeIf { it >= 0L }?.let {
                formatGigabytes(it / 1E9)
            }

            CheckType.ANDROID -> m.apparatus?.android?.trim()?.takeIf { it.isNotEmpty() }
            CheckType.CUATRO_K -> m.apparatus?.hevc4kHardware?.let { if (it) "Sí" else "No" }
        } ?: "—"

    fun formatGigabytes(value: Double): String =
        "${formatNumber(value, value < 10)} GB"

    fun formatNumber(value: Double, decimal: Boolean): String {
        if (!decimal) return Math.round(value).toString()
        // Rounds to one decimal: 4.96 becomes 5.0 and prints "5", and 3.14 prints "3,1".
        val rounded = Math.round(value * 10) / 10.0
        // Locale.ROOT guarantees a dot, so the replace always finds the separator it swaps for a
        // comma.
        val text = (if (rounded == floor(rounded)) rounded.toLong().toString()
                    else String.format(Locale.ROOT, "%.1f", rounded))
            .replace('.', ',')
        return text
    }
}

/** The band's frequency in GHz, as the Wi-Fi line shows it (2,4 / 5 / 6 GHz). */
private val app.diagnostics.WifiBand.ghz: Double
    get() = when (this) {
        app.diagnostics.WifiBand.DOS_CUATRO -> 2.4
        app.diagnostics.WifiBand.CINCO -> 5.0
        app.diagnostics.WifiBand.SEIS -> 6.0
    }
