package cuenta

import account.status.DefaultVpnState

object ConexionUi {
    /** The connection flow's «Activar de nuevo», read by the VPN screens: account.status's DefaultVpnState. */
    val LocalConexion = DefaultVpnState
}
