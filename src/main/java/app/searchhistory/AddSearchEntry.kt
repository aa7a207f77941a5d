/*
 * Records a query in the JSON-encoded search history and is run inside a preferences edit using
 * the repository's Gson and list type.
 */
package app.searchhistory

import androidx.datastore.preferences.core.MutablePreferences

class AddSearchEntry(
    private val repository: SearchHistoryRepository,
    private val query: String
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val current = try {
            prefs[HistoryKeys.SEARCH_HISTORY]?.let { json ->
                repository.gson.fromJson<List<String>>(json, repository.listType) ?: emptyList()
            } ?: emptyList()
        } catch (_: Throwable) {
            emptyList<String>()
        }

        // A repeated query moves to the end instead of being duplicated, and with 20 entries
        // stored, adding a new one drops the oldest.
        val updated = (current.filterNot { it.equals(query, ignoreCase = true) } + listOf(query))
            .takeLast(20)

        prefs[HistoryKeys.SEARCH_HISTORY] = repository.gson.toJson(updated)
    }
}
