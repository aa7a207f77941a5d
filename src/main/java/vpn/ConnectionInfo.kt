package vpn

/**
 * The tunnel as the rest of the app and diagnostics see it: stored config plus runtime state. The
 * defaults are the tunnel before its service reports (the main screen's first state).
 */
data class ConnectionInfo(
    val sistema: String = "",
    val paquete: String = "",
    val configImportada: Boolean = false,
    val nombreConfig: String = "",
    val uriConfig: String = "",
    val permisoConcedido: Boolean = false,
    val state: VpnState = VpnState.Disconnected,
    val vpnPropia: Boolean = false,
    val error: String? = null,
    val serverUnreachable: Boolean = false,
    val saludoRealRecibido: Boolean = false,
)
