package account.status

import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import java.time.Instant

/**
 * Notifica la incidencia de la pantalla de código revocado (variante 0), de servicio caducado
 * (variante 1) o de aparato desvinculado (otra), con el resultado de la última comprobación como
 * detalle.
 */
class RevokedLambda(
    private val enviar: (IncidenciaDeError) -> Unit,
    private val pantalla: PantallaDeError,
    private val estado: EstadoDeLaComprobacion,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val error = ErrorDelAviso(
            tipo = when (kind) { 0 -> "REVOCADO"; 1 -> "CADUCADO"; else -> "DESVINCULADO" },
            momento = Instant.now().toString(),
            detalle = statusText(estado),
        )
        enviar(IncidenciaDeError(pantalla, error = error))
    }
}
