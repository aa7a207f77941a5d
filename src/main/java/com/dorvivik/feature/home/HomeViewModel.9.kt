package com.dorvivik.feature.home

import android.util.Log
import androidx.lifecycle.ViewModel
import com.dorvivik.core.network.cache.CatalogCacheDao
import dagger.hilt.android.lifecycle.HiltViewModel
import app.home.state.HomeTitleItem
import homestate.HomeUiState
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val cacheDao: CatalogCacheDao,
    private val _uiState: MutableStateFlow<HomeUiState>,
) : ViewModel() {

    // ── Limpieza del Inicio ────────────────────────────────────────────────────
    //
    // Una tarjeta cuyo contenido ya no está en el catálogo no puede abrir nada.
    // Se comprueba contra la caché local, sin pedir nada más al servidor.

    /** Relee el catálogo y se quita del Inicio lo que ya no está dentro.
     *  Cae en silencio si la caché falla: la lista se queda como estaba. */
    suspend fun quitarDelInicioLoQueYaNoEsta() {
        // true si el contenido ya no está en la caché del catálogo
        suspend fun fuera(type: String, id: Int): Boolean = when (type) {
            "movie" -> cacheDao.getVod(id) == null
            "series" -> cacheDao.getSeries(id) == null
            else -> false
        }

        // An empty slot stays empty, and types other than "movie" or "series" are never removed.
        suspend fun titulo(item: HomeTitleItem?): HomeTitleItem? =
            if (item != null && fuera(item.type, item.id)) null else item

        try {
            // Every field written in update below comes from this one snapshot, not from the state
            // current at update time.
            val estado = _uiState.value
            val portada = titulo(estado.portada)
            val flash = titulo(estado.paraHoyFlash)
            val documental = titulo(estado.paraHoyDocumental)
            val serie = titulo(estado.paraHoySerie)
            val tvProgramada = titulo(estado.paraHoyProgramaTv)
            // Checked directly by vodId, with no type to branch on.
            val flashCine = estado.flashCine?.takeIf { cacheDao.getVod(it.vodId) != null }
            val dia = estado.documentary?.takeUnless { fuera(it.type, it.id) }
            val peliculas = estado.recommendedMovies.filter { cacheDao.getVod(it.vodId) != null }
            val mediometrajes = estado.recommendedSeries.filter { cacheDao.getSeries(it.seriesId) != null }

            // Filtering only ever removes entries, so equal sizes mean nothing was dropped. The
            // single titles compare equal because titulo returns the same item or null.
            val sigueIgual = portada == estado.portada &&
                flash == estado.paraHoyFlash &&
                documental == estado.paraHoyDocumental &&
                serie == estado.paraHoySerie &&
                tvProgramada == estado.paraHoyProgramaTv &&
                flashCine == estado.flashCine &&
                dia == estado.documentary &&
                peliculas.size == estado.recommendedMovies.size &&
                mediometrajes.size == estado.recommendedSeries.size
            // Nothing left the catalog, so the state is not rewritten and no log is written.
            if (sigueIgual) return

            Log.w("HomeVM", "fuera del Inicio lo que ha salido del catálogo")
            _uiState.update {
                it.copy(
                    portada = portada,
                    paraHoyFlash = flash,
                    paraHoyDocumental = documental,
                    paraHoySerie = serie,
                    paraHoyProgramaTv = tvProgramada,
                    flashCine = flashCine,
                    recommendedMovies = peliculas,
                    recommendedSeries = mediometrajes,
                    documentary = dia,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate so the calling coroutine actually stops; the general
            // catch below would otherwise swallow it and leave the list unchanged.
            throw e
        } catch (e: Exception) {
            // la lista se queda como estaba
        }
    }
}
