package app.catalog

/**
 * Estado unificado de la pantalla de detalle de contenido.
 */
data class ContentDetailUiState(
    // Momento (ms) de la próxima comprobación; null si no hay ninguna pendiente.
    val proximaComprobacionMs: Long? = null,
    // Carga
    val loading: Boolean = true,
    val loaded: Boolean = false,
    val error: String? = null,
    val sinEpisodios: Boolean = false,
    val retirado: Boolean = false,
    // Datos de presentación
    val title: String = "",
    val year: String? = null,
    val genres: List<String> = emptyList(),
    val rating: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val duration: String? = null,
    val durationSecs: Int? = null,          // duración (segundos)
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val streamUrl: String = "",
    // Episodios
    val seasonNumbers: List<Int> = emptyList(),
    val episodes: Map<Int, List<Episode>> = emptyMap(),
    // TMDB enrichment
    val tmdbLogoUrl: String? = null,
    val tmdbBackdropUrl: String? = null,
    val tmdbCast: String = "",
    val tmdbDirector: String = "",
    // Progreso de episodios
    val completedEpisodeIds: Set<String> = emptySet(),
    val capitulosNuevos: Set<String> = emptySet(),
    val episodeProgressMap: Map<String, Long> = emptyMap(),
    // Resume
    val resumeSeasonNumber: Int = 0,
    val resumeEpisodeIndex: Int = 0,
    val resumeEpisodeTitle: String = "",
    val resumeRemainingMinutes: Int = 0,
    val hasResumePoint: Boolean = false,
    // VOD progress
    val resumePositionMs: Long = 0L,
    val resumeDurationMs: Long = 0L,
    val enContinuar: Boolean = false,
    val vodPosicionMs: Long = 0L,
    val vodDuracionMs: Long = 0L,
    val vodTerminada: Boolean = false,
    // Minutos restantes por episodio (id → min)
    val episodeQuedanMin: Map<String, Int> = emptyMap()
)
