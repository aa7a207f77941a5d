package com.dorvivik.feature.home

import androidx.lifecycle.ViewModel
import app.boot.FirstBootGate
import app.boot.SyncTarget
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.UpstreamRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import schedule.Broadcast
import uistate.HomeUiState

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val upstreamRepository: UpstreamRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())

    suspend fun cargarProgramas(canales: List<UpstreamLiveStream>) {
        if (upstreamRepository.getCurrentCredentials() == null) return

        // Seconds, to match the program start and end values.
        val ahora = System.currentTimeMillis() / 1000
        // The skip test reads this snapshot, not the accumulated map.
        val actuales = _uiState.value.programas
        val acumulado = actuales.toMutableMap()

        suspend fun publicarAcumulado() {
            _uiState.update { it.copy(programas = acumulado.toMap()) }
        }

        // Index 4 is checked before the null-id skip, so the pause comes after the first four
        // channels even if some lacked an id. With fewer than five channels it never waits.
        canales.forEachIndexed { indice, canal ->
            // Al llegar al quinto canal se publica lo acumulado y se espera
            // el turno de la guía de la fila antes de seguir pidiendo EPG.
            if (indice == 4) {
                publicarAcumulado()
                FirstBootGate.waitTurn(SyncTarget.GUIA_DE_LA_FILA)
            }

            val streamId = canal.streamId ?: return@forEachIndexed
            val programasExistentes = actuales[streamId]
            val tieneEmitiendoAhora = programasExistentes?.any { programa ->
                programa.start <= ahora && ahora < programa.end
            } == true

            // A channel with a program airing now keeps its current list and makes no request.
            if (tieneEmitiendoAhora) {
                return@forEachIndexed
            }

            val entries = try {
                upstreamRepository.getShortEpg(streamId).epgListings.orEmpty()
                    .mapNotNull { entry ->
                        val start = entry.startTimestamp
                        val end = entry.stopTimestamp
                        if (start == null || end == null) {
                            null
                        } else {
                            Broadcast(
                                title = entry.title.orEmpty(),
                                start = start,
                                end = end,
                            )
                        }
                    }
            } catch (_: Exception) {
                // A failed request stores an empty list, replacing that channel's programs.
                emptyList()
            }
            acumulado[streamId] = entries
        }

        _uiState.update { it.copy(programas = acumulado) }
    }
}
