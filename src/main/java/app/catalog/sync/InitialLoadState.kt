/*
 * Immutable snapshot of the initial-load screen: current step, last-progress time, readiness,
 * failure details, tunnel flags, VPN notice, next check time and catalog.
 */
package app.catalog.sync

import app.layout.ActivationResult
import app.layout.PasoInicial
import app.layout.ScreenState
import app.vpn3.AvisoVpn
import app.vpn3.CausaTunel

/**
 * Defaults describe a fresh start: step CONEXION, with the progress time stamped when the object
 * is built.
 */
data class InitialLoadState(
    val paso: PasoInicial = PasoInicial.CONEXION,
    val ultimoAvanceMs: Long = System.currentTimeMillis(),
    val listo: Boolean = false,
    val fallo: ActivationResult? = null,
    val causa: CausaTunel? = null,
    val hayContenidoPrevio: Boolean = false,
    val conectando: Boolean = false,
    val sinTunel: Boolean = false,
    val avisoVpn: AvisoVpn = AvisoVpn.INTENTANDOLO,
    val hayQueReactivar: Boolean = false,
    val proximaComprobacionMs: Long? = null,
    val catalogo: ScreenState? = null,
)
