package app.classification

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NoveltyKeys {
    /**
     * Starts at null; assigning a value equal to the current one emits nothing to collectors.
     */
    val stateFlow = MutableStateFlow<NewsItem?>(null)
    /**
     * Read-only view over stateFlow, always showing its current value.
     */
    val stateHolder: StateFlow<NewsItem?> = stateFlow.asStateFlow()

    /** Formatea un entero con puntos cada 3 dígitos (ej. 5230 → "5.230"). */
    fun formatThousands(value: Int): String =
        value.toString().reversed().chunked(3).joinToString(".").reversed()

    /** Devuelve la clave de novedades para un título.
     *  Formato: "novedades:<título>:pel=<count>,ser=<count>" truncado a 64 caracteres. */
    fun buildNoveltyKey(title: String, news: NewsItem): String = "novedades:$title:pel=${news.movieCount},ser=${news.seriesCount}".take(64)
}
