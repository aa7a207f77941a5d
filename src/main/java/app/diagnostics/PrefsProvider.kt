package app.diagnostics

import android.content.Context
import android.content.SharedPreferences

/** The preference files of the first automatic diagnostic: kind 0 its progress, any other kind its copy. */
class PrefsProvider(private val flag: FirstRunFlag, private val kind: Int) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences = flag.context.getSharedPreferences(
        if (kind == 0) "etv_primer_diagnostico" else "etv_primer_diagnostico_copia",
        Context.MODE_PRIVATE,
    )
}
