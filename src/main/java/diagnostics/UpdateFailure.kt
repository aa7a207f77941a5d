package diagnostics

import android.content.Context

/** Why one download round of an update failed, as the engine counts its failures. */
enum class UpdateFailure { SIN_ESPACIO, RED, SHA256, DISCO, SERVIDOR }

/** The last download attempt of an update: which version, and when (wall clock). */
object UpdateAttemptLog {
    fun record(context: Context, versionCode: Long) {
        context.getSharedPreferences("etv_intentos_de_actualizacion", Context.MODE_PRIVATE).edit()
            .putLong("vc", versionCode)
            .putLong("ms", System.currentTimeMillis())
            .apply()
    }
}
