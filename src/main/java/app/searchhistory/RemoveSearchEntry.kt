/*
 * Deletes a query from the JSON-encoded search history during a preferences edit, treating missing
 * or unreadable JSON as an empty list and keeping the remaining order.
 */
package app.searchhistory

import androidx.datastore.preferences.core.MutablePreferences

class RemoveSearchEntry(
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

        // Every case-insensitive match is removed, so "Cats" also deletes "cats".
        val updated = current.filterNot { it.equals(query, ignoreCase = true) }
        prefs[HistoryKeys.SEARCH_HISTORY] = repository.gson.toJson(updated)
    }
}
