package vpn

/** The tunnel as the rest of the app and diagnostics see it: stored config plus runtime state. */
data class ConnectionInfo(
    val sistema: String,
    val paquete: String,
    val configImportada: Boolean,
    val nombreConfig: String,
    val uriConfig: String,
    val permisoConcedido: Boolean,
    val state: VpnState,
    val vpnPropia: Boolean,
    val error: String?,
    val serverUnreachable: Boolean,
    val saludoRealRecibido: Boolean,
)
