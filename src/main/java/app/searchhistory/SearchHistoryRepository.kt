/*
 * Exposes the search history stored as a JSON string list in historyStore and changes it through
 * edits. Reads decode the list into SearchEntry values in stored order. Writes delegate to
 * AddSearchEntry and RemoveSearchEntry, which reuse this class's gson and listType.
 */
package app.searchhistory

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SearchHistoryRepository(val context: Context, val gson: Gson) : HistoryRepository {

    val listType: Type = StringListTypeToken().type

    val historyFlow: Flow<List<SearchEntry>> =
        context.historyStore.data.map { prefs ->
            val searchHistory = try {
                prefs[HistoryKeys.SEARCH_HISTORY]?.let { json ->
                    gson.fromJson<List<String>>(json, listType) ?: emptyList()
                } ?: emptyList()
            } catch (_: Throwable) {
                emptyList<String>()
            }

            // Order is the list index, oldest first, and the query text also serves as the id.
            searchHistory.mapIndexed { index, query ->
                SearchEntry(id = query, query = query, order = index)
            }
        }

    suspend fun clearHistory() {
        // Removes the key entirely, so the flow then yields an empty list.
        context.historyStore.edit { it.remove(HistoryKeys.SEARCH_HISTORY) }
    }

    override suspend fun clear() = clearHistory()

    suspend fun addQuery(query: String) {
        context.historyStore.edit { AddSearchEntry(this, query)(it) }
    }

    suspend fun removeQuery(query: String) {
        context.historyStore.edit { RemoveSearchEntry(this, query)(it) }
    }
}
