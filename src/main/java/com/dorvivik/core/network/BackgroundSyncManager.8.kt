package com.dorvivik.core.network

import android.util.Log
import app.classification.Copy
import app.classification.TitleMatcher
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.WatchHistoryDao
import app.dranebex.DraneBexRequest
import javax.inject.Inject
import javax.inject.Singleton
import app.telemetry.Telemetry

@Singleton
class BackgroundSyncManager @Inject constructor(
    private val watchHistoryDao: WatchHistoryDao,
    private val continueListDao: ContinueListDao,
    private val memoriaDeCopias: MemoriaDeCopias,
) {

    /**
     * Null or blank URLs add no request.
     */
    private fun precargarRecientesCaratula(imagenes: MutableList<DraneBexRequest>, url: String?) {
        url?.takeIf { it.isNotBlank() }?.let { imagenes.add(DraneBexRequest(it, 186, 279)) }
    }

    private fun precargarRecientesFondo(imagenes: MutableList<DraneBexRequest>, url: String?) {
        url?.takeIf { it.isNotBlank() }?.let { imagenes.add(DraneBexRequest(it, 1920, 1080)) }
    }

    private fun precargarRecientesLogo(imagenes: MutableList<DraneBexRequest>, url: String?) {
        url?.takeIf { it.isNotBlank() }?.let { imagenes.add(DraneBexRequest(it, 500, 200)) }
    }

    /**
     * Lo que el proveedor da de baja y el cliente seguía viendo, recolocado en la copia que entra.
     * Lo que no encuentra pareja se apunta como retirado.
     */
    private suspend fun recolocarLoDelCliente(
        tipo: String,
        borrar: List<Int>,
        entran: List<Copy>,
        deLaCache: suspend (Int) -> MemoriaDeCopias.Retirado?,
    ) {
        // Failures are logged by class name only and not rethrown; moves already made are not
        // undone.
        try {
            if (borrar.isEmpty()) return
            val delHistorial = watchHistoryDao.idsDe(tipo)
            // IDs del cliente: los de "seguir viendo" (texto) más los del historial
            val delCliente = (continueListDao.idsDe(tipo).mapNotNull { it.toIntOrNull() } + delHistorial).toSet()
            val aRecolocar = borrar.filter { it in delCliente }
            if (aRecolocar.isEmpty()) return
            // Ids missing from the cache are dropped here, so they are neither moved nor recorded
            // as retired.
            val retirados = aRecolocar.mapNotNull { deLaCache(it) }
            // Each matched pair's old id is a key of mapeo, which the retired filter below relies
            // on.
            val mapeo = TitleMatcher.pairCopies(retirados.map { Copy(it.id, 12, 0, it.titulo) }, entran)
            mapeo.forEach { (viejo, nuevo) ->
                watchHistoryDao.moverA(viejo, nuevo, tipo)
                // The continue list takes its ids as strings.
                continueListDao.moverA(viejo.toString(), nuevo.toString(), tipo)
            }
            retirados.filter { it.id !in mapeo }.forEach { memoriaDeCopias.apuntarRetirado(it) }
            Log.w("BackgroundSync", "Lo del cliente que sale ($tipo): ${aRecolocar.size}, recolocado ${mapeo.size}")
            // Telemetry string is capped at 64 characters.
            Telemetry.logAction("sync:recolocados:$tipo:${mapeo.size}/${aRecolocar.size}".take(64))
        } catch (t: Throwable) {
            Log.w("BackgroundSync", "Recolocar ($tipo): ${t.javaClass.simpleName}")
        }
    }

}
