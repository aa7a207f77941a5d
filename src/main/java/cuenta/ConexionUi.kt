package cuenta

import account.status.DefaultVpnState

object ConexionUi {
    /** The connection flow's reconnect action, read by the VPN screens: account.status's DefaultVpnState. */
    val LocalConexion = DefaultVpnState
}
