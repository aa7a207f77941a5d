package app.catalog

import com.dorvivik.core.model.UpstreamEpisode
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso

/**
 * Estado unificado de la pantalla de detalle de contenido.
 */
data class ContentDetailUiState(
    // Carga
    val error: String? = null,
    val isLoading: Boolean = true,
    val cargado: Boolean = false,
    // Aviso de incidencia abierto sobre la ficha; null si no hay ninguno.
    val aviso: ObjetivoDeAviso? = null,
    val sinEpisodios: Boolean = false,
    val retirado: Boolean = false,
    // Datos de presentación
    val title: String = "",
    val year: String = "",
    val genres: List<String> = emptyList(),
    val rating: String = "",
    val plot: String = "",
    val cast: String = "",
    val director: String = "",
    val duration: String = "",
    val durationSecs: Int? = null,          // duración (segundos)
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val streamUrl: String = "",
    // Episodios, por número de temporada
    val seasonNumbers: List<Int> = emptyList(),
    val episodes: Map<String, List<UpstreamEpisode>> = emptyMap(),
    // TMDB enrichment
    val logoUrl: String = "",
    val tmdbBackdropUrl: String = "",
    val tmdbCast: String = "",
    val tmdbDirector: String = "",
    // Progreso de episodios
    val watchedEpisodeIds: Set<Int> = emptySet(),
    val newEpisodeIds: Set<Int> = emptySet(),
    val episodeProgress: Map<Int, Float> = emptyMap(),
    // Resume
    val resumeSeason: Int = 0,
    val resumeEpisodeIndex: Int = 0,
    val resumeEpisodeTitle: String = "",
    val resumeRemainingMinutes: Int = 0,
    val hasResumePoint: Boolean = false,
    val resumePositionMs: Long = 0L,
    val resumeDurationMs: Long = 0L,
    // VOD progress
    val enContinuar: Boolean = false,
    val vodPositionMs: Long = 0L,
    val vodDurationMs: Long = 0L,
    val vodCompleted: Boolean = false,
    // Minutos restantes por episodio (id → min)
    val episodeRemainingMinutes: Map<Int, Int> = emptyMap(),
)
