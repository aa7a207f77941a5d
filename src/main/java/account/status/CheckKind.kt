package account.status

import com.dorvivik.core.network.panel.avisos.PantallaDeError

/**
 * Qué se comprueba desde cada pantalla de estado de la cuenta, y la pantalla de error que la nombra
 * en los avisos: la de cuenta inaccesible para la línea y la de activar de nuevo para la desvinculación.
 */
enum class CheckKind(val pantalla: PantallaDeError) {
    BLOQUEADO(PantallaDeError.CUENTA_CADUCADA),
    CADUCADO(PantallaDeError.CUENTA_CADUCADA),
    REVOCADO(PantallaDeError.CUENTA_REVOCADA),
    DESVINCULADO(PantallaDeError.CUENTA_REVOCADA),
}
