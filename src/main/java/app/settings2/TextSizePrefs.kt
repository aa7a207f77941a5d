/*
 * Keeps a two-valued text size in private SharedPreferences and mirrors it in a StateFlow; the
 * file is read once at construction, and after that only setSize changes the flow.
 */
package app.settings2

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class TextSizePrefs(context: Context) {
    private val sharedPrefs = context.getSharedPreferences("etv_tamano_texto", Context.MODE_PRIVATE)
    private val _sizeFlow = MutableStateFlow(
        if (sharedPrefs.getString("tamano", null) == "grande") "grande" else "normal"
    )
    val sizeState = _sizeFlow.asStateFlow()

    /** Saves "grande" or "normal" (anything else) and publishes it. */
    fun setSize(size: String) {
        val value = if (size == "grande") "grande" else "normal"
        // apply() writes in the background, so the flow updates at once without waiting for the
        // disk.
        sharedPrefs.edit().putString("tamano", value).apply()
        _sizeFlow.value = value
    }
}
