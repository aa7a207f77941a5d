package app.search

/**
 * Estado del buscador para la UI. Inmutable.
 *
 * [query]        → query en el input.
 * [scope]        → scope de búsqueda activo.
 * [loading]      → búsqueda en curso.
 * [searched]     → hubo al menos una búsqueda.
 * [channels]     → canales que coinciden.
 * [movies]       → películas mostradas.
 * [series]       → series mostradas.
 * [totalResults] → total de resultados.
 * [moviesTotal]  → total de películas que coinciden con la query.
 * [seriesTotal]  → total de series que coinciden con la query.
 * [channelsTotal]→ total de canales que coinciden con la query.
 * [puedeHaberMas]→ `true` cuando puede haber más ítems que lo mostrado.
 * [masPeliculas] → `true` cuando la sección Películas tiene más ítems disponibles.
 * [masSeries]    → `true` cuando la sección Series tiene más ítems disponibles.
 * [masCanales]   → `true` cuando la sección Canales tiene más ítems disponibles.
 * [todasPeliculas] → todas las películas que coinciden con la query.
 * [todasSeries]    → ídem para series.
 * [todosCanales]   → ídem para canales.
 * [catalogoIncompleto] → true cuando el catálogo conocido puede estar incompleto.
 * [consultaBuscada] → término con el que se ejecutó la búsqueda más reciente presentada.
 */
data class SearchUiState(
    val query: String,
    val scope: PreferenceKeys,
    val loading: Boolean,
    val searched: Boolean,
    val channels: List<StreamItem.Channel>,
    val movies: List<StreamItem.MovieStream>,
    val series: List<StreamItem.SeriesStream>,
    val totalResults: Int,
    val moviesTotal: Int,
    val seriesTotal: Int,
    val channelsTotal: Int,
    val puedeHaberMas: Boolean,
    val masPeliculas: Boolean,
    val masSeries: Boolean,
    val masCanales: Boolean,
    val todasPeliculas: List<StreamItem.MovieStream>,
    val todasSeries: List<StreamItem.SeriesStream>,
    val todosCanales: List<StreamItem.Channel>,
    val catalogoIncompleto: Boolean,
    val consultaBuscada: String,
)
