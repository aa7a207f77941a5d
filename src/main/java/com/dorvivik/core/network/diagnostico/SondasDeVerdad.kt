package com.dorvivik.core.network.diagnostico

import app.diagnostics.DeviceReading
import app.diagnostics.NetworkReading
import app.diagnostics.EcoResult
import diagnostics.PendingState
import diagnostics.PingResult
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.node.CurrentNode
import v4.routeHost

/**
 * Las sondas verdaderas del diagnóstico. No calculan nada: orquestan, y el cálculo
 * de lo medido vive en [LecturasDelAparato], [MedidorDelNodo] y [EcoPorPing].
 */
@Singleton
class SondasDeVerdad @Inject constructor(
    private val lecturas: LecturasDelAparato,
) : PendingState {

    // El host se lee a cada sonda, sin caché propia.
    private val medidor = MedidorDelNodo(::ip)
    /**
     * Both probes receive the function, not its value, so a route host learned after construction
     * is picked up on the next probe.
     */
    private val ping = EcoPorPing(::ip)

    // El host de ruta vigente, o 10.0.0.1 mientras todavía no se conoce.
    private fun ip(): String =
        routeHost ?: "10.0.0.1"

    /**
     * Device and network readings are switched onto the IO dispatcher here; the meter and ping
     * calls run on whatever dispatcher the caller uses.
     */
    override suspend fun aparato(): DeviceReading =
        withContext(Dispatchers.IO) { lecturas.aparato() }

    override suspend fun bajada(
        duracionMs: Long,
        calentamientoMs: Long,
        alAvanzar: (Double) -> Unit,
    ): Double? = medidor.bajada(duracionMs, calentamientoMs, alAvanzar)

    override suspend fun ecoDelMedidor(): EcoResult = medidor.eco()

    override suspend fun ecoPorPing(): PingResult = ping.eco()

    // El nodo de ruta, o null si todavía no se conoce o es "conf".
    override fun nodo(): String? = CurrentNode.peerLabel?.takeUnless { it.equals("conf", true) }

    override suspend fun red(): NetworkReading? =
        withContext(Dispatchers.IO) { lecturas.red() }
}
