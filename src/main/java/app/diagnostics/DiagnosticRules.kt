package app.diagnostics

import kotlin.math.ceil

/**
 * Funciones PURAS del diagnostico: convierten valores crudos (un RSSI en dBm, bytes, una
 * direccion IP, los ecos del ping) en el estado de cada chequeo. Cada numero de corte vive
 * AQUI, en un solo lugar.
 */
object DiagnosticRules {

    /** Velocidad minima sugerida para ver 4K, en Mbps. */
    const val RECOMMENDED_4K_MBPS = 25.0
    /** RAM minima sugerida, en GB. */
    const val RECOMMENDED_RAM_GB = 2.0
    /** Espacio libre minimo sugerido, en gigabytes decimales. */
    const val RECOMMENDED_FREE_GB = 2.0
    /** Android minimo sugerido: Android 9 (PIE). */
    const val RECOMMENDED_SDK = 28
    /** Respuesta maxima (mediana del ping) que se considera correcta, en ms. */
    const val MAX_COMFORTABLE_RESPONSE_MS = 100L
    /** Se\u00f1al Wi-Fi \u201cbuena\u201d en por ciento. */
    const val GOOD_SIGNAL_PERCENT = 50

    /** Escalones de RAM, en GB, a los que se redondea la memoria total. */
    private val MEMORY_TIERS_GB = listOf(0.5, 1.0, 1.5, 2.0, 2.5, 3.0, 4.0, 6.0, 8.0, 12.0, 16.0, 24.0, 32.0)

    /**
     * Convierte una direcci\u00f3n IPv4 en texto ("192.168.1.5") a un numero sin signo de
     * 32 bits, o null si no es una direcci\u00f3n v\u00e1lida.
     */
    internal fun parseIpv4(address: String): Long? {
        // Exactly four dot-separated parts are required, so "1.2.3" and "1.2.3.4.5" both give
        // null.
        val parts = address.trim().split('.')
        if (parts.size != 4) { return null }
        var result = 0L
        for (part in parts) {
            // Cada parte es un numero del 0 al 255, de uno a tres caracteres.
            val octet = part.toIntOrNull()
            // The length check also rejects empty parts such as "1..2.3", which toIntOrNull
            // already turns into null.
            if (octet == null || octet !in 0..255 || part.isEmpty() || part.length > 3) {
                return null
            }
            result = (result shl 8) or octet.toLong()
        }
        return result
    }

    /** Lo contrario: un n\u00famero de 32 bits vuelve a ser "192.168.1.5" para mostrarlo. */
    internal fun formatIpv4(address: Long): String =
        (24 downTo 0 step 8).joinToString(".") { ((address shr it) and 0xFF).toString() }

    /** Banda de la red Wi-Fi seg\u00fan su frecuencia en MHz. */
    internal fun wifiBand(frequencyMhz: Int?): WifiBand? = when (frequencyMhz) {
        in 2_400..2_500 -> WifiBand.DOS_CUATRO
        in 4_900..5_899 -> WifiBand.CINCO
        in 5_925..7_125 -> WifiBand.SEIS
        else -> null // Frecuencia sin identificar (o fuera de todo rango conocido).
    }

    /**
     * Problema de la red Wi-Fi, si lo hay: estar en la banda de 2.4 GHz, o una se\u00f1al por
     * debajo de [GOOD_SIGNAL_PERCENT]. Null si no es Wi-Fi o no hay datos suficientes.
     */
    internal fun wifiIssue(reading: NetworkReading?): WifiIssue? {
        if (reading?.type != ConnectionType.WIFI) { return null }
        // An unknown band, including the 5900–5924 MHz gap, is reported as no issue.
        val band = wifiBand(reading?.frequencyMhz) ?: return null

        // The 2.4 GHz band counts as an issue before the signal is looked at, so even a strong 2.4
        // GHz signal is flagged.
        if (band == WifiBand.DOS_CUATRO) { return WifiIssue.BANDA_DE_2_4 }
        val quality = signalQualityPercent(reading?.rssi) ?: return null

        return if (quality < GOOD_SIGNAL_PERCENT) WifiIssue.SENAL_BAJA else null
    }

    /**
     * Los micro-cortes del ping se agrupan en RACHAS: varios ecos seguidos caidos cuentan
     * como UN mismo corte.
     */
    internal fun countPingOutages(ecos: List<Long?>): Int {
        var count = 0
        var previousFailed = false
        for (eco in ecos) {
            // Caido: sin respuesta, o con una respuesta de mas de 1000 ms.
            val failed = eco == null || eco > 1_000
            // Only the first failed echo in a run is counted. For example, [10, null, null, 20,
            // 1500] gives 2 outages, while an echo of exactly 1000 ms is not a failure.
            if (failed && !previousFailed) {
                count++
            }
            previousFailed = failed
        }
        return count
    }

    /**
     * \u00bfEs una direcci\u00f3n IPv4 privada (RFC 1918)? Las redes privadas son 10.x.x.x,
     * 172.16-31.x.x y 192.168.x.x.
     */
    internal fun isPrivateAddress(ip: String?): Boolean {
        val numeric = ip?.let { parseIpv4(it) } ?: return false
        // Shifting keeps the network prefix. 172 shl 4 or 1 is 0xAC1, the top 12 bits shared by
        // 172.16 through 172.31, and 192 shl 8 or 168 is 0xC0A8.
        return (numeric shr 24) == 10L ||                    // 10.0.0.0/8
            (numeric shr 20) == (172L shl 4 or 1) ||         // 172.16.0.0/12
            (numeric shr 16) == (192L shl 8 or 168)          // 192.168.0.0/16
    }

    /**
     * RAM total del aparato en GiB, redondeada hacia arriba al escal\u00f3n m\u00e1s cercano
     * de [MEMORY_TIERS_GB]; por encima del \u00faltimo, al entero siguiente. Null si no hay dato.
     */
    internal fun memoryTierGb(bytes: Long?): Double? {
        if (bytes == null || bytes <= 0) { return null }
        val gigabytes = bytes.toDouble() / 1_073_741_824
        // The 0.001 margin keeps a value a hair above a tier on that tier. 1.9 GiB becomes 2.0,
        // 3.8 becomes 4.0, and 33.5 (above 32) becomes 34.
        return MEMORY_TIERS_GB.firstOrNull { gigabytes <= it + 0.001 }
            ?: ceil(gigabytes)
    }

    /**
     * Nombre del APARATO a partir del fabricante y el modelo de Android. Un Fire TV se
     * reconoce por el fabricante Amazon o por su c\u00f3digo de modelo (AFT...); si el c\u00f3digo
     * no se conoce, se muestra el modelo tal cual.
     */
    internal fun deviceDisplayName(manufacturer: String?, model: String?): String {
        val trimmed = model?.trim().orEmpty()
        val isFire = manufacturer?.trim()?.equals("Amazon", ignoreCase = true) == true ||
            trimmed.startsWith("AFT")
        // The model is uppercased only for the lookup. When nothing matches, the trimmed model is
        // returned with its original case, or "" if it is missing.
        val fireVariant = if (isFire) DEVICE_NAMES[trimmed.uppercase()] else null
        return fireVariant ?: trimmed
    }

    private val DEVICE_NAMES = mapOf(
        "AFTKRT" to "Fire TV Stick 4K Max",
        "AFTKA" to "Fire TV Stick 4K Max",
        "AFTKM" to "Fire TV Stick 4K",
        "AFTMM" to "Fire TV Stick 4K",
        "AFTSSS" to "Fire TV Stick",
        "AFTSS" to "Fire TV Stick Lite",
        "AFTT" to "Fire TV Stick",
        "AFTM" to "Fire TV Stick",
        "AFTGAZL" to "Fire TV Cube",
        "AFTR" to "Fire TV Cube",
        "AFTA" to "Fire TV Cube",
        "AFTN" to "Fire TV",
        "AFTS" to "Fire TV",
        "AFTB" to "Fire TV",
    )

    /** Mediana de los ecos recibidos (sin contar los nulos), o null si no hay ninguno. */
    internal fun medianPing(ecos: List<Long?>): Long? {
        val values = ecos.filterNotNull().sorted()
        if (values.isEmpty()) { return null }
        // Nulls are dropped, but slow echoes over 1000 ms still count here. For an even count,
        // integer division truncates: [10, 15] gives 12.
        return if (values.size % 2 == 1) {
            values[values.size / 2]
        } else {
            val mid = values.size / 2
            (values[mid - 1] + values[mid]) / 2
        }
    }

    /**
     * Calidad de se\u00f1al en por ciento (0..100) a partir del RSSI en dBm, o null si el
     * RSSI no es v\u00e1lido.
     */
    internal fun signalQualityPercent(rssi: Int?): Int? {
        // Values at or below -127 and at 0 or above are treated as invalid readings.
        if (rssi == null || rssi <= -127 || rssi >= 0) { return null }
        // The linear scale maps -100 dBm to 0 and truncates. -77 gives 51 and -78 gives 48, so 50%
        // falls between them.
        return ((rssi + 100) * 100 / 45).coerceIn(0, 100) // -55 dBm -> 100%.
    }

    /**
     * ESTABILIDAD a partir de los ecos del ping: sin ningun eco, sin medir; dos o mas
     * cortes, insuficiente; si no, correcto.
     */
    internal fun pingStatus(ecos: List<Long?>): CheckStatus =
        if (ecos.isEmpty() || ecos.all { it == null }) CheckStatus.SIN_MEDIR
        else if (countPingOutages(ecos) >= 2) CheckStatus.INSUFICIENTE else CheckStatus.CORRECTO

    /**
     * The map keeps insertion order, so checks always come out in this fixed order.
     */
    internal fun buildChecks(measures: Measurements): LinkedHashMap<CheckType, CheckStatus> {
        val dev = measures.apparatus

        // VELOCIDAD: solo cuenta si la prueba de velocidad se completo.
        val speedFinal = when (val mbps = measures.speedMbps) {
            null -> CheckStatus.SIN_MEDIR
            else -> if (!measures.meter || mbps.isNaN() || mbps < 0) CheckStatus.SIN_MEDIR
            else if (mbps >= RECOMMENDED_4K_MBPS) CheckStatus.CORRECTO else CheckStatus.INSUFICIENTE
        }

        // ESTABILIDAD: cortes en los ecos del ping continuo.
        val gaugeKft = pingStatus(measures.stabilityEchos)

        // WI-FI: la banda, los problemas conocidos y la calidad de la se\u00f1al.
        val wiFiFinal = when (measures.network?.type) {
            null -> CheckStatus.SIN_MEDIR
            // Ethernet passes without any signal or band reading.
            ConnectionType.CABLE -> CheckStatus.CORRECTO
            ConnectionType.WIFI ->
                if (wifiBand(measures.network?.frequencyMhz) == null) {
                    CheckStatus.SIN_MEDIR // Frecuencia sin identificar.
                } else if (wifiIssue(measures.network) != null) {
                    CheckStatus.INSUFICIENTE // Banda de 2.4 GHz o se\u00f1al baja.
                } else if (signalQualityPercent(measures.network?.rssi) == null) {
                    CheckStatus.SIN_MEDIR // RSSI inv\u00e1lido o no le\u00eddo.
                } else {
                    CheckStatus.CORRECTO
                }
            else -> CheckStatus.SIN_MEDIR
        }

        // RESPUESTA: mediana de los ecos de respuesta.
        val ponszeFinal = medianPing(measures.responseEchos)?.let {
            // A median of exactly 100 ms still passes.
            if (it <= MAX_COMFORTABLE_RESPONSE_MS) CheckStatus.CORRECTO else CheckStatus.INSUFICIENTE
        } ?: CheckStatus.SIN_MEDIR

        // MEMORIA RAM: escal\u00f3n de la RAM total.
        val memoryFinal = when (val gb = memoryTierGb(dev?.totalMemoryBytes)) {
            // This compares the rounded tier, so 1.9 GiB rounds up to 2.0 and passes.
            null -> CheckStatus.SIN_MEDIR
            else -> if (gb >= RECOMMENDED_RAM_GB) CheckStatus.CORRECTO else CheckStatus.INSUFICIENTE
        }

        // ESPACIO LIBRE: en gigabytes decimales.
        val freeFinal = (dev?.freeSpaceBytes?.takeIf { it >= 0 }?.toDouble()?.div(1_000_000_000))?.let {
            // Exactly 2,000,000,000 free bytes passes. Negative byte counts mean not measured.
            if (it >= RECOMMENDED_FREE_GB) CheckStatus.CORRECTO else CheckStatus.INSUFICIENTE
        } ?: CheckStatus.SIN_MEDIR

        // ANDROID: nivel de SDK.
        val versionFinal = dev?.sdk?.takeIf { it > 0 }?.let {
            if (it >= RECOMMENDED_SDK) CheckStatus.CORRECTO else CheckStatus.INSUFICIENTE
        } ?: CheckStatus.SIN_MEDIR

        // 4K: decodificaci\u00f3n HEVC 4K por hardware.
        val gauge4k = when (dev?.hevc4kHardware) {
            null -> CheckStatus.SIN_MEDIR
            true -> CheckStatus.CORRECTO
            false -> CheckStatus.INSUFICIENTE
        }

        return linkedMapOf(
            CheckType.VELOCIDAD to speedFinal,
            CheckType.ESTABILIDAD to gaugeKft,
            CheckType.WIFI to wiFiFinal,
            CheckType.RESPUESTA to ponszeFinal,
            CheckType.MEMORIA to memoryFinal,
            CheckType.ESPACIO to freeFinal,
            CheckType.ANDROID to versionFinal,
            CheckType.CUATRO_K to gauge4k
        )
    }
}
