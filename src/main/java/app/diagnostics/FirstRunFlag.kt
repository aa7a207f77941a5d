package app.diagnostics

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow

class FirstRunFlag(val context: Context) {
    val prefsHolder = lazy(PrefsProvider(this, 0))
    private val backupPrefsHolder = lazy(PrefsProvider(this, 1))

    fun markFirstRunDone() {
        // The commit writes synchronously, and any failure is ignored, so this call never throws.
        runCatching {
            prefsHolder.value.edit().putBoolean("hecho", true).commit()
        }
    }

    /** Whether the first automatic diagnostic may run at all. */
    val enabled = MutableStateFlow(true)

    /** Notes in the first-run progress that an automatic run was cancelled. */
    fun markCancelled() {
        runCatching { prefsHolder.value.edit().putBoolean("cancelado", true).commit() }
    }
}
