package app.search

import com.dorvivik.core.network.cache.ResultadoBusqueda

/**
 * Estado del buscador para la UI. Inmutable.
 *
 * [query]        → query en el input.
 * [scope]        → scope de búsqueda activo.
 * [loading]      → búsqueda en curso.
 * [searched]     → hubo al menos una búsqueda.
 * [liveChannels] → canales que coinciden.
 * [movies]       → películas mostradas.
 * [series]       → series mostradas.
 * [totalResults] → total de resultados.
 * [totalMovies]  → total de películas que coinciden con la query.
 * [totalSeries]  → total de series que coinciden con la query.
 * [totalLive]    → total de canales que coinciden con la query.
 * [puedeHaberMas]→ `true` cuando puede haber más ítems que lo mostrado.
 * [moviesLlego500] → `true` cuando la sección Películas tiene más ítems disponibles.
 * [seriesLlego500] → `true` cuando la sección Series tiene más ítems disponibles.
 * [liveLlego500]   → `true` cuando la sección Canales tiene más ítems disponibles.
 * [todasPeliculas] → todas las películas que coinciden con la query.
 * [todasSeries]    → ídem para series.
 * [todosCanales]   → ídem para canales.
 * [fallo] → true cuando el catálogo conocido puede estar incompleto.
 * [consultaBuscada] → término con el que se ejecutó la búsqueda más reciente presentada.
 */
data class SearchUiState(
    val query: String,
    val scope: SearchScope,
    val loading: Boolean,
    val searched: Boolean,
    val liveChannels: List<ResultadoBusqueda>,
    val movies: List<ResultadoBusqueda>,
    val series: List<ResultadoBusqueda>,
    val totalResults: Int,
    val totalMovies: Int,
    val totalSeries: Int,
    val totalLive: Int,
    val puedeHaberMas: Boolean,
    val moviesLlego500: Boolean,
    val seriesLlego500: Boolean,
    val liveLlego500: Boolean,
    val todasPeliculas: List<ResultadoBusqueda>,
    val todasSeries: List<ResultadoBusqueda>,
    val todosCanales: List<ResultadoBusqueda>,
    val fallo: Boolean,
    val consultaBuscada: String,
)
