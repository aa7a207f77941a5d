package crash

import android.content.Context
import app.boot.CrashAction

/**
 * Counts the crashes that come soon after a start. The first ones relaunch the app; a loop of them
 * turns safe mode on (prefs "etv_modo_seguro", "activo") and relaunches into it; a crash while in
 * safe mode is left to the system.
 */
object CrashAlarm {
    /** A crash this soon after the process started counts as a crash at start. */
    private const val AL_ARRANCAR_MS = 30_000L

    /** This many crashes at start in a row are a loop. */
    private const val SEGUIDOS_PARA_MODO_SEGURO = 3

    /** Returns the action and the crashes at start in a row, this one included. */
    fun onCrash(context: Context, msSinceStart: Long, nowMs: Long): Pair<CrashAction, Int> {
        val prefs = context.getSharedPreferences("etv_modo_seguro", Context.MODE_PRIVATE)
        val seguidos = if (msSinceStart in 0..AL_ARRANCAR_MS) prefs.getInt("cierres_seguidos", 0) + 1 else 0
        val accion = when {
            prefs.getBoolean("activo", false) -> CrashAction.NADA
            seguidos >= SEGUIDOS_PARA_MODO_SEGURO -> CrashAction.MODO_SEGURO
            else -> CrashAction.RELANZAR
        }
        prefs.edit()
            .putInt("cierres_seguidos", if (accion == CrashAction.MODO_SEGURO) 0 else seguidos)
            .putLong("ultimo_cierre_ms", nowMs)
            .apply { if (accion == CrashAction.MODO_SEGURO) putBoolean("activo", true) }
            .commit()
        return accion to seguidos
    }
}
