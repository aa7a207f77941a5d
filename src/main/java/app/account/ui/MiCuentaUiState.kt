package app.account.ui

import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.renovacion.EstadoDeRenovacion

/** Estado derivado de Mi cuenta: datos de cuenta + VPN + ajustes locales. */
data class MiCuentaUiState(
    val expiry: Expiry,
    val vpnConectada: Boolean,
    val vpnConectando: Boolean,
    val dispositivos: String?,
    val esPrincipal: Boolean?,
    val idDeCliente: String?,
    val conexionesSimultaneas: Int?,
    val parentalActivo: Boolean,
    val tamanoTexto: String,
    val renovacion: EstadoDeRenovacion,
)
