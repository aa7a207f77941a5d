package app.diagnostics

/**
 * Every field has a default, so Medidas() builds with no readings.
 */
data class Medidas(
    val aparato: DeviceReading? = null,
    val metodoDeEco: EchoMethod? = null,
    val ecosDeRespuesta: List<Double> = emptyList(),
    val ecosDeEstabilidad: List<Double> = emptyList(),
    val segundosDeEstabilidad: Int = 0,
    val medidor: Boolean = false,
    val velocidadMbps: Double? = null,
    val red: NetworkReading? = null,
    val nodo: String? = null,
)
