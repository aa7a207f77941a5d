package app.diagnostics

/** Lectura de la red actual: tipo de conexión, frecuencia Wi-Fi, RSSI y velocidad de enlace. */
data class NetworkReading(
    val type: ConnectionType?,
    val frequencyMhz: Int?,
    val rssi: Int?,
    val linkMbps: Int?,
) {
    /**
     * linkMbps is printed here but is not used by any check in DiagnosticRules.
     */
    override fun toString(): String =
        "LecturaDeLaRed(tipo=$type, frecuenciaMhz=$frequencyMhz, rssi=$rssi, enlaceMbps=$linkMbps)"
}
