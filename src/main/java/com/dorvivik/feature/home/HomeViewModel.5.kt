package com.dorvivik.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.DiscoveryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val discovery: DiscoveryRepository,
    private val cacheDao: CatalogCacheDao,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())

    private var sincronizacion: Job? = null

    private var excludedVodCategoryIds: Set<String> = emptySet()

    private fun launchBackgroundSync() {
        sincronizacion = viewModelScope.launch(Dispatchers.IO) {
        }
    }

    private fun loadContent() {
        // Runs in order on the IO dispatcher. Each loader swallows its own exceptions, so a
        // documentary failure still lets Flash Cine load.
        viewModelScope.launch(Dispatchers.IO) {
            loadDocumentary()
            loadFlashCine()
        }
    }

    // Shows a documentary movie, or a documentary series when there is no movie.
    // The name loses a trailing "(yyyy)" year.
    private suspend fun loadDocumentary() {
        // Any exception leaves the state unchanged, so if the movie lookup throws, the series
        // lookup is never tried.
        try {
            val doc = discovery.documentaryVod()
            if (doc != null) {
                // update copies onto the latest state, so other fields set concurrently are kept.
                _uiState.update {
                    // "Planeta Tierra (2006)" becomes "Planeta Tierra". A missing rating falls
                    // back to rating5Based, so 4.0 becomes "4.0".
                    it.copy(documental = DocumentalItem(doc.vodId, "vod",
                        Regex("\\s*\\(\\d{4}\\)\\s*$").replace(doc.name ?: "", "").trim(),
                        doc.rating ?: doc.rating5Based?.let { r -> "%.1f".format(r) } ?: "",
                        doc.genre?.split(",")?.map { g -> g.trim() }?.take(2)?.joinToString(", ") ?: "",
                        doc.movieImage ?: doc.streamIcon), tituloDocumental = tituloDe(doc))
                }
                // Returning here means a found documentary movie is never replaced by a series.
                return
            }
            val docSeries = discovery.documentarySeries()
            if (docSeries != null) {
                _uiState.update {
                    it.copy(documental = DocumentalItem(docSeries.seriesId, "series",
                        Regex("\\s*\\(\\d{4}\\)\\s*$").replace(docSeries.name ?: "", "").trim(),
                        docSeries.rating ?: docSeries.rating5Based?.let { r -> "%.1f".format(r) } ?: "",
                        docSeries.genre?.split(",")?.map { g -> g.trim() }?.take(2)?.joinToString(", ") ?: "",
                        docSeries.cover), tituloDocumental = tituloDe(docSeries))
                }
            }
        } catch (_: Exception) {}
    }

    // Flash Cine: the first candidate with artwork that is not a documentary.
    // Without such a movie, or when its cleaned name is blank, the state is left unchanged.
    private suspend fun loadFlashCine() {
        try {
            val shortGenuine = cacheDao.countShortMovies90()
            val shortFallback = cacheDao.countShortMovies100()
            val missingDuration = cacheDao.countVodsWithoutDuration()
            val candidates = discovery.flashCineCandidates(excludedVodCategoryIds)
                .filterNot {
                    // This is a case-insensitive substring match: "Documentary, Nature" is
                    // excluded, and a null genre is kept.
                    it.genre?.lowercase()?.let { g ->
                        "documental" in g || "documentary" in g
                    } == true
                }
            val movie = candidates.firstOrNull {
                // Either image is enough here. The poster below prefers movieImage.
                !it.movieImage.isNullOrBlank() || !it.streamIcon.isNullOrBlank()
            } ?: return
            val titulo = Regex("\\s*\\(\\d{4}\\)\\s*$").replace(movie.name ?: "", "").trim()
            if (titulo.isBlank()) return
            // Integer division truncates: 5430 s gives 90 min, and a missing duration gives 0.
            val runtime = ((movie.durationSecs) ?: 0) / 60

            // Genres split on ",", "/" or "|" with blanks dropped, so "Action/ |Thriller/Crime"
            // becomes "Action, Thriller".
            _uiState.update {
                it.copy(
                    flashCine = FlashCineItem(
                        vodId = movie.vodId,
                        titulo = titulo,
                        rating = movie.rating ?: movie.rating5Based?.let { r -> "%.1f".format(r) } ?: "",
                        anio = movie.releaseDate?.take(4) ?: "",
                        genero = movie.genre?.split(",", "/", "|")
                            ?.map { g -> g.trim() }
                            ?.filter { g -> g.isNotBlank() }
                            ?.take(2)
                            ?.joinToString(", ") ?: "",
                        duracionMinutos = runtime,
                        poster = movie.movieImage ?: movie.streamIcon,
                        streamExtension = movie.containerExtension
                    ),
                    tituloFlashCine = tituloDe(movie)
                )
            }
        } catch (_: Exception) {}
    }

    private fun limpiarNombre(rawName: String?): String {
        return NAME_CLEANUP_REGEX.replace(rawName ?: "", "").trim()
    }

}
