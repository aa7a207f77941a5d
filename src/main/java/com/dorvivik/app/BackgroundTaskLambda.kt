package com.dorvivik.app

import androidx.compose.runtime.State
import catalog.CatalogTab
import catalog.fusionarFilas
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.home.HomeViewModel
import kotlinx.coroutines.flow.update
import app.telemetry.Telemetry
import vpn.ConnectionInfo
import vpn.VpnState

// Cuerpos de las corrutinas lanzadas desde MainActivity y desde los ViewModel
// de catalogo, TV en directo e inicio; [kind] elige cual se ejecuta.
class BackgroundTaskLambda(private val kind: Int, private var owner: Any?, private var receiver: Any?) : suspend () -> Any? {

    /**
     * Kinds 0 and 1 run the same poll, and every kind above 3 runs the cache check.
     */
    override suspend fun invoke(): Any? = when (this.kind) {
        0 -> pollVpnState()
        1 -> pollVpnState()
        2 -> loadCatalogCycle()
        3 -> loadLiveTvCycle()
        else -> hasCachedLiveCategories()
    }

    // Pide al repositorio de la VPN que revise su estado, salvo en plena conexion o desconexion.
    private suspend fun pollVpnState(): Any? {
        // For kinds 0 and 1, receiver must be a State<ConnectionInfo> and owner a MainActivity, or
        // the casts throw.
        @Suppress("UNCHECKED_CAST")
        val state = (receiver as State<ConnectionInfo>).value.estado
        if (state != VpnState.Connecting && state != VpnState.Disconnecting) {
            try {
                (this.owner as MainActivity).getVpnRepository().recoverStuckState()
            } catch (e: Exception) {
                // A failed recovery is only logged, and the task still returns Unit.
                Telemetry.logStartupError("sondeo_estado", e)
            }
        }
        return Unit
    }

    private suspend fun loadCatalogCycle(): Any? {
        val vm = receiver as CatalogViewModel
        val pestana = vm._uiState.value.pestana
        val conteos = vm.indice.getCountsBySection(vm.esSerie)
        // TODO siempre esta disponible; el resto solo si tiene contenido.
        val filtradas = CatalogTab.entries.filter { it == CatalogTab.TODO || (conteos[it] ?: 0) > 0 }
        vm.leerContinuar()
        val filas = if (filtradas.contains(pestana) || pestana == CatalogTab.TODO) vm.componerFilas(pestana) else null
        vm._uiState.update { uiState ->
            if (filas != null && uiState.pestana == pestana) {
                val fusion = fusionarFilas(uiState.filas, filas, uiState.filaSeleccionada)
                uiState.copy(pestanasDisponibles = filtradas, filas = fusion.filas, filaSeleccionada = fusion.seleccion)
            } else {
                uiState.copy(pestanasDisponibles = filtradas)
            }
        }
        return Unit
    }

    private suspend fun loadLiveTvCycle(): Any? {
        val vm = receiver as LiveTvViewModel
        val renovado = vm.epgRepository.renovarSiToca()
        // Canales cuya guia quedo vacia: se quitan del estado y se vuelven a pedir.
        val vacios = vm._uiState.value.programas.filterValues { it.isEmpty() }.keys
        if (vacios.isNotEmpty()) {
            vm._uiState.update { it.copy(programas = it.programas - vacios) }
            vm.cargarProgramas(vm._uiState.value.canales)
        }
        // A null or false result from renovarSiToca gives false.
        return renovado == true
    }

    private suspend fun hasCachedLiveCategories(): Any? {
        val homeVm = receiver as HomeViewModel
        // Any failure reading the cache gives false. The categories read are not kept.
        return runCatching {
            homeVm.cacheDao.getAllLiveCategories().isNotEmpty()
        }.getOrDefault(false)
    }
}
