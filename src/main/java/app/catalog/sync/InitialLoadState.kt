package app.catalog.sync

import app.layout.ActivationResult
import app.layout.PasoInicial
import app.layout.ScreenState
import app.vpn3.AvisoVpn
import app.vpn3.CausaTunel

/**
 * Defaults describe a fresh load: CONEXION step, not complete, no failure, and ultimoAvanceMs set
 * when the instance is created.
 */
data class InitialLoadState(
    val paso: PasoInicial = PasoInicial.CONEXION,
    val ultimoAvanceMs: Long = System.currentTimeMillis(),
    val isComplete: Boolean = false,
    val fallo: ActivationResult? = null,
    val causaDelTunel: CausaTunel? = null,
    val sinCodigoGuardado: Boolean = false,
    val securingConnection: Boolean = false,
    val secureConnectionFailed: Boolean = false,
    val avisoDeVpn: AvisoVpn = AvisoVpn.INTENTANDOLO,
    val reactivacionRequerida: Boolean = false,
    val proximaComprobacionMs: Long? = null,
    val barra: ScreenState? = null,
)
