/*
 * Captures the generic List<String> type so Gson can decode the history JSON.
 */
package app.searchhistory

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
