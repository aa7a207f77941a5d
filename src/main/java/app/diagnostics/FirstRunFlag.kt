package app.diagnostics

import android.content.Context

internal class FirstRunFlag(val context: Context) {
    private val prefsHolder = lazy(PrefsProvider(this, 0))
    private val backupPrefsHolder = lazy(PrefsProvider(this, 1))

    fun markFirstRunDone() {
        // The commit writes synchronously, and any failure is ignored, so this call never throws.
        runCatching {
            prefsHolder.value.edit().putBoolean("hecho", true).commit()
        }
    }


}
