package app.catalog

import catalogo.Pestana
import java.util.Locale

/**
 * Builds the list of catalogue rows from an item list and viewing state.
 * Pure logic; no side effects.
 * Genre mapping happens here; ordering is:
 *   1. "Seguir viendo" (always first, full list)
 *   2. "Recién añadidas" (not for adults)
 *   3. Genre rows (sorted by genre label)
 *   4. "Otros" (catch-all for genreless items + infantil filter)
 */
object RowBuilder {
    
    // Genre labels for the Infantil tab.
    val kidGenres = setOf(
        "Familia",
        "Infantil",
        "Animación",
        "Documental",
        "Reality",
        "Talk show",
        "Noticias"
    )
    
    /**
     * Build the ordered list of rows for a given tab.
     */
    fun buildRows(
        entradas: List<CatalogEntry>,
        continueIds: List<Int>,
        recientes: List<Int>,
        pestana: Pestana,
    ): List<DecidedRow> {
        // Adults: single row, no slicing, no genre split
        if (pestana == Pestana.ADULTO) {
            // Lowercasing makes the order ignore case. This tab never gets the continue or recent
            // rows.
            val all = entradas.sortedBy { it.name.lowercase() }.map { it.id }
            // An empty tab yields no rows rather than one empty row.
            return if (all.isEmpty()) emptyList()
            else listOf(DecidedRow(
                key = "adultos",
                title = if (pestana == Pestana.ADULTO) "Adultos" else "Otros",
                ids = all,
            ))
        }
        
        val result = ArrayList<DecidedRow>()
        
        // Step 1: "Seguir viendo" (always first if not empty)
        if (continueIds.isNotEmpty()) {
            result += DecidedRow("seguir", "Seguir viendo", continueIds)
        }
        
        // Step 2: "Recién añadidas" (not for adults; always second if not empty)
        if (recientes.isNotEmpty()) {
            result += DecidedRow("recientes", "Recién añadidas", recientes)
        }
        
        // Step 3: Genre rows
        val ordenados = entradas.sortedBy { it.name.lowercase() }
        val byGenre = LinkedHashMap<String, MutableList<Int>>()
        val sinGenero = ArrayList<Int>()
        
        for (entry in ordenados) {
            val generos = entry.genres
            val ids = entry.id
            if (generos.isEmpty()) {
                sinGenero += ids
                continue
            }
            for (genre in entry.genres) {
                // An entry with several genres appears in each of those rows, kept in name order
                // because ordenados is sorted.
                byGenre.getOrPut(genre) { ArrayList() }.add(ids)
            }
        }
        
        // Infantil: remove below-threshold genres, move content to "Otros"
        if (pestana == Pestana.INFANTIL) {
            val minItemsPerGenre = 10
            // The threshold is inclusive: a genre with 10 entries stays, one with 9 is dropped.
            val sub = byGenre.filter { it.value.size >= minItemsPerGenre }
            // Collect all entries that stayed in the filtered genres
            val cubiertos = sub.values.flatten().toSet()
            // Move all others to sinGenero
            sinGenero.clear()
            // Rebuilt from ordenados, so entries keep name order. An entry whose genres were all
            // dropped appears here once, however many genres it had.
            sinGenero += ordenados.filter { it.id !in cubiertos }.map { it.id }
            // Keep only the valid genres
            byGenre.clear()
            byGenre += sub
        }
        
        // Add genre rows sorted by genre label
        for ((genre, items) in byGenre.entries.sortedBy { it.key }) {
            // The "g:" prefix keeps genre keys distinct from "seguir", "recientes" and "otros",
            // even for a genre with one of those names.
            result += DecidedRow("g:$genre", genre, items)
        }
        
        // Step 4: "Otros" (catch-all for uncategorized)
        if (sinGenero.isNotEmpty()) {
            result += DecidedRow(
                "otros",
                if (pestana == Pestana.ADULTO) "Adultos" else "Otros",
                sinGenero
            )
        }
        
        return result
    }
    
    /**
     * Check if a row should show a "more" button (> 20 items, not "seguir viendo").
     */
    fun needsMoreButton(itemCount: Int, fila: String): Boolean =
        !fila.equals("seguir") && itemCount > 20
    
    /**
     * Format a count as Spanish locale (thousands as ".").
     */
    fun formatCount(n: Int): String =
        "%,d".format(Locale("es", "ES"), n).replace(',', '.')
    
    /**
     * Calculate visible item count for a row (20 or all items if "seguir viendo").
     */
    fun visibleCount(itemCount: Int, fila: String): Int =
        if (fila.equals("seguir")) itemCount else minOf(itemCount, 20)
}
