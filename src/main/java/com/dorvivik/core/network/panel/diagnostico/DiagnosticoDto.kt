package com.dorvivik.core.network.panel.diagnostico

import app.diagnostics.CheckStatus
import app.diagnostics.CheckType as DiagnosticCheck
import app.diagnostics.ConnectionType
import app.diagnostics.DeviceReading
import app.diagnostics.EchoMethod
import app.diagnostics.Measurements
import app.diagnostics.NetworkReading
import app.diagnostics.Resolution
import app.diagnostics.WifiBand
import app.diagnostics.DiagnosticResult
import app.diagnostics.DiagnosticRules
import java.time.Instant
import java.util.regex.Pattern

/**
 * Informe técnico de uno de los diagnósticos guiados que realiza el reproductor:
 * resultado de las comprobaciones, medidas de la conexión y datos del aparato.
 *
 * El “nodo” se descarta si es una dirección local o una IP literal, así que el
 * identificador nunca apunta a un sitio. La memoria y el almacenamiento van en
 * MEGABYTES.
 */
data class DiagnosticoDto(
    /** Versión del FORMATO del informe (no de la app). */
    val formato: Int = 1,
    val referencia: String,
    val inicio: String,
    val momento: String,
    val duracionMs: Long,
    val automatico: Boolean,
    val appVersion: String?,
    val versionCode: Long?,
    val resultado: ResultadoDto,
    val conexion: ConexionDto,
    val aparato: AparatoDto
) {
    data class ResultadoDto(
        val calidad: String?,
        val correctas: Int,
        val comprobadas: Int,
        /** Veredicto por clave de comprobación → código de CheckStatus. */
        val veredictos: Map<String, String>
    )

    data class ConexionDto(
        val nodo: String?,
        /** Método del eco con el que se midió la comprobación. */
        val metodoEco: String?,
        val medidor: Boolean,
        /** Velocidad de descarga medida, en Mbps, redondeada a una décima. */
        val velocidadMbps: Double?,
        val respuestaMs: Long?,
        val ecosRespuesta: Int,
        val perdidosRespuesta: Int,
        val ventanaS: Int,
        val ecosEstabilidad: Int,
        val perdidosEstabilidad: Int,
        /** Solo si hubo al menos un eco de estabilidad con respuesta. */
        val cortes: Int?,
        val red: String?,
        /** Banda de la red Wifi, en GHz; null si no es Wifi. */
        val wifiBandaGhz: Double?,
        val wifiSenal: Int?,
        /** Intensidad de señal de la Wifi en dBm; null si queda fuera de [-126, 0). */
        val wifiRssi: Int?,
        /** Velocidad negociada con el router, en Mbps; null si no es positiva. */
        val wifiEnlaceMbps: Int?
    )

    data class AparatoDto(
        val fabricante: String?,
        val modelo: String?,
        val nombre: String?,
        val android: String?,
        val sdk: Int?,
        /** Versión de Fire OS deducida del nivel de SDK, o null si no es un Fire. */
        val fireOs: Int?,
        val memoriaTotalMb: Long?,
        val memoriaLibreMb: Long?,
        /** Memoria RAM NOMINAL del equipo, en GB. */
        val memoriaNominalGb: Double?,
        /** Almacenamiento libre, en MB. */
        val espacioLibreMb: Long?,
        val hevc4k: Boolean?,
        val pantalla4k: Boolean?
    )

    companion object {
        /** Tope de la duración del diagnóstico, en ms (10 min). */
        const val DURACION_MAXIMA_MS = 10 * 60 * 1000L

        /**
         * Byte counts are divided by 1048576 using integer division, so 2147483648 bytes becomes
         * 2048 MB and 1500000 bytes becomes 1.
         */
        private const val MB = 1024L * 1024

        /** Recorta espacios y limita a [max] caracteres; null si queda vacío. */
        fun conTexto(s: String?, max: Int): String? =
            s?.trim()?.take(max)?.takeIf { it.isNotEmpty() }

        /**
         * Builds the report from a finished result. Free text is bounded in length, and
         * out-of-range measurements become null.
         */
        fun de(r: DiagnosticResult, appVersion: String?, versionCode: Long?): DiagnosticoDto {
            val datos = r.measures
            val aparatoInfo = datos.apparatus
            val estabilidad = datos.stabilityEchos
            val respuesta = datos.responseEchos
            val red = datos.network
            val veredictos = DiagnosticRules.buildChecks(datos)
            val inicio = Instant.ofEpochMilli(r.startMs).toString()
            val momento = momentoDe(r)
            // A clock that goes backwards gives 0. Runs longer than 10 minutes report 600000.
            val duracionMs = (r.endMs - r.startMs).coerceIn(0L, DURACION_MAXIMA_MS)

            // Every DiagnosticCheck gets a key. Checks with no verdict from the rules are reported
            // with the SIN_MEDIR code.
            val resultado = ResultadoDto(
                calidad = r.classifyResolution()?.codigo,
                correctas = r.countCorrect(),
                comprobadas = r.countMeasured(),
                veredictos = DiagnosticCheck.entries.associateBy(
                    { check -> check.clave },
                    { check -> (veredictos[check] ?: CheckStatus.SIN_MEDIR).codigo }
                )
            )

            // Se descartan los nodos locales y los que son una IP literal.
            val nodo = datos.node?.take(24)?.takeUnless {
                DiagnosticRules.isPrivateAddress(it) ||
                    Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+").matcher(it).find()
            }

            // Kept only when the meter ran and the value is not NaN. Rounded to one decimal, so
            // 12.345 becomes round(123.45) = 123, giving 12.3.
            val velocidadMbps = datos.speedMbps
                ?.takeIf { datos.meter && !it.isNaN() }
                ?.let { Math.round(it * 10) / 10.0 }

            // Null when there are no stability echoes or every one was lost, so no cut count is
            // reported without at least one reply.
            val cortes = if (estabilidad.any { it != null }) {
                DiagnosticRules.countPingOutages(estabilidad)
            } else {
                null
            }

            val conexion = ConexionDto(
                nodo = nodo,
                metodoEco = datos.echoMethod?.codigo,
                medidor = datos.meter,
                velocidadMbps = velocidadMbps,
                respuestaMs = DiagnosticRules.medianPing(respuesta),
                ecosRespuesta = respuesta.size,
                perdidosRespuesta = respuesta.count { it == null },
                ventanaS = datos.stabilitySeconds,
                ecosEstabilidad = estabilidad.size,
                perdidosEstabilidad = estabilidad.count { it == null },
                cortes = cortes,
                red = red?.type?.codigo,
                wifiBandaGhz = DiagnosticRules.wifiBand(red?.frequencyMhz)?.ghz,
                wifiSenal = DiagnosticRules.signalQualityPercent(red?.rssi),
                wifiRssi = red?.rssi?.takeIf { it in -126..-1 },
                wifiEnlaceMbps = red?.linkMbps?.takeIf { it > 0 }
            )

            // Null for non-Fire devices or when there is no device info. SDK 30 and up maps to 8,
            // 28–29 to 7, 25–27 to 6, and anything lower to 5.
            val fireOs = aparatoInfo?.takeIf { it.isFire }?.let { info ->
                when {
                    info.sdk >= 30 -> 8
                    info.sdk >= 28 -> 7
                    info.sdk >= 25 -> 6
                    else -> 5
                }
            }

            val aparato = AparatoDto(
                fabricante = conTexto(aparatoInfo?.manufacturer, 80),
                modelo = conTexto(aparatoInfo?.model, 80),
                nombre = conTexto(
                    aparatoInfo?.let { DiagnosticRules.deviceDisplayName(it.manufacturer, it.model) },
                    80
                ),
                android = conTexto(aparatoInfo?.android, 20),
                sdk = aparatoInfo?.sdk,
                fireOs = fireOs,
                memoriaTotalMb = aparatoInfo?.totalMemoryBytes?.let { it / MB },
                memoriaLibreMb = aparatoInfo?.freeMemoryBytes?.let { it / MB },
                memoriaNominalGb = DiagnosticRules.memoryTierGb(aparatoInfo?.totalMemoryBytes),
                espacioLibreMb = aparatoInfo?.freeSpaceBytes?.let { it / MB },
                hevc4k = aparatoInfo?.hevc4kHardware,
                pantalla4k = aparatoInfo?.screen4k
            )

            // appVersion is only truncated to 40 characters and is not trimmed, unlike the device
            // fields.
            return DiagnosticoDto(
                referencia = r.reference,
                inicio = inicio,
                momento = momento,
                duracionMs = duracionMs,
                automatico = r.automatic,
                appVersion = appVersion?.take(40),
                versionCode = versionCode,
                resultado = resultado,
                conexion = conexion,
                aparato = aparato
            )
        }

        /**
         * The end instant in ISO-8601 UTC, so 0 ms gives "1970-01-01T00:00:00Z".
         */
        fun momentoDe(r: DiagnosticResult): String =
            Instant.ofEpochMilli(r.endMs).toString()
    }
}

// On the wire each enum goes as its lowercase name.
private val CheckStatus.codigo get() = name.lowercase()
private val DiagnosticCheck.clave get() = name.lowercase()
private val Resolution.codigo get() = name.lowercase()
private val EchoMethod.codigo get() = name.lowercase()
private val ConnectionType.codigo get() = name.lowercase()
private val WifiBand.ghz get() = when (this) {
    WifiBand.DOS_CUATRO -> 2.4
    WifiBand.CINCO -> 5.0
    WifiBand.SEIS -> 6.0
}
