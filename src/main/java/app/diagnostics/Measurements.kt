package app.diagnostics

/**
 * Every field has a default, so Measurements() builds with no readings. [meter] is true when the
 * echoes and the speed test went through the node meter (the speed test only runs there).
 */
data class Measurements(
    val apparatus: DeviceReading? = null,
    val echoMethod: EchoMethod? = null,
    val responseEchos: List<Long> = emptyList(),
    val stabilityEchos: List<Long> = emptyList(),
    val stabilitySeconds: Int = 0,
    val meter: Boolean = false,
    val speedMbps: Double? = null,
    val network: NetworkReading? = null,
    val node: String? = null,
)
