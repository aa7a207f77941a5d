package com.dorvivik.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import update.ReopenMark

/**
 * Reabre la app tras actualizarla si antes se apuntó la reapertura para esa versión,
 * como mucho 7 días antes. La marca se borra siempre, se reabra o no.
 */
class ReaperturaTrasActualizar : BroadcastReceiver() {

    /**
     * Only the app's own package-replaced broadcast gets past this line. Any other action leaves
     * the stored mark untouched.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return

        val memoria = context.getSharedPreferences("etv_reapertura", Context.MODE_PRIVATE)
        // Zero or negative stored values count as absent. Both values must be present to build a
        // mark.
        val marca = memoria.getLong("version_objetivo", -1L).takeIf { it > 0 }
        val apuntada = memoria.getLong("apuntada_ms", -1L).takeIf { it > 0 }
        val marca_ = if (marca != null && apuntada != null) ReopenMark(marca, apuntada) else null

        val versionCode = AppVersions.getVersionCode(context)
        // A mark dated in the future, for example after the clock moved back, gives a negative age
        // and does not reopen.
        val ahora = System.currentTimeMillis()
        // Solo si ya se instaló la versión apuntada y la marca tiene como mucho 7 días.
        val recienActualizada = marca_ != null &&
            versionCode >= marca_.targetVersion &&
            (ahora - marca_.markedAtMs) in 0L..604_800_000L

        // This wipes the whole file before any reopening is attempted, so a mark is used at most
        // once. commit() writes it synchronously.
        memoria.edit().clear().commit()

        Log.w(
            "ETV_UPDATE",
            "actualizada a vc=$versionCode · marca=${marca_?.targetVersion} " +
                "· reabrir=$recienActualizada",
        )
        if (!recienActualizada) return

        // A receiver context is not an activity, so the start needs FLAG_ACTIVITY_NEW_TASK.
        val ir = Intent(context, MainActivity::class.java)
            .addFlags(banderasReapertura() or Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("etv_tras_actualizar", true)
        // A refused start is only logged.
        runCatching { context.startActivity(ir) }
            .onSuccess { Log.w("ETV_UPDATE", "reabierta tras actualizar") }
            .onFailure { Log.w("ETV_UPDATE", "no se pudo reabrir: ${it.javaClass.simpleName} ${it.message}") }
    }

    /**
     * Con alguna actividad ya viva se reutiliza la existente; si no, se abre una tarea limpia.
     */
    private fun banderasReapertura(): Int =
        if (ActiveScreens.count > 0) {
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        } else {
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
}
