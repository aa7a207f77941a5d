package com.dorvivik.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withTimeoutOrNull
import restart.ReinicioEntrada
import restart.RestartGuard
import app.retry.AccountSource
import session.AppSessionTracker
import app.telemetry.Telemetry
import kotlin.system.exitProcess

/**
 * Reinicio automatico de la app: registra el reinicio en el historial, da un
 * plazo acotado al relevo, relanza [MainActivity] y termina el proceso.
 */
object RestartManager {
    /** True mientras hay un reinicio en curso. */
    private val _restartingFlow = MutableStateFlow(false)
    val restartingFlow: StateFlow<Boolean> = _restartingFlow.asStateFlow()

    /**
     * El reinicio entero bajo restartingFlow=true. Si ya hay uno en curso no
     * hace nada; la bandera se baja siempre al salir.
     */
    suspend fun restart(
        activity: Activity,
        reason: AccountSource,
        proveedorVpn: String?,
        relevo: suspend () -> Unit
    ) {
        if (_restartingFlow.value) return
        _restartingFlow.value = true
        try {
            RestartGuard.ejecutar { restartApp(activity, reason, proveedorVpn, relevo) }
        } finally {
            // This runs only when the process did not exit, for example when restartApp throws.
            // Clearing the flag then allows a later restart.
            _restartingFlow.value = false
        }
    }

    /** ¿El historial reciente de reinicios indica un bucle para este motivo? */
    fun isRestartLoop(context: Context, reason: AccountSource): Boolean {
        val ahora = System.currentTimeMillis()
        val recientes = ReinicioEntrada.leer(
            context.getSharedPreferences("etv_reinicios", Context.MODE_PRIVATE).getString("historial", null)
        )
        return ReinicioEntrada.esBucle(recientes, reason.key, ahora)
    }

    private suspend fun restartApp(
        activity: Activity,
        reason: AccountSource,
        proveedorVpn: String?,
        relevo: suspend () -> Unit
    ) {
        val ahora = System.currentTimeMillis()
        val prefs = activity.getSharedPreferences("etv_reinicios", Context.MODE_PRIVATE)
        val historial = ReinicioEntrada.leer(prefs.getString("historial", null))

        // Rastro del reinicio y de su motivo; un fallo aqui nunca impide reiniciar.
        runCatching {
            if (ReinicioEntrada.esBucle(historial, reason.key, ahora)) {
                Telemetry.logAction("reinicio:bucle")
            }
            val sufijo = proveedorVpn?.let { ":$it" } ?: ""
            Telemetry.logAction("reinicio:${reason.key}$sufijo")
        }

        // Registrar antes de matar el proceso: se conservan las entradas de los
        // ultimos 10 minutos mas la nueva, como mucho 20.
        val nueva = ReinicioEntrada(reason.key, ahora)
        // The window is inclusive. With ahora = 1000000, an entry at 400000 is kept, 399999 is
        // dropped, and entries stamped after ahora are dropped too.
        val recientes = historial.filter { ahora - it.momentoMs in 0L..600000L }
        prefs.edit()
            .putString(
                "historial",
                (recientes + nueva).takeLast(20).joinToString(";") { "${it.motivo},${it.momentoMs}" }
            )
            .putLong("pedido_ms", ahora)
            .commit() // sincrono: tiene que quedar escrito antes del kill del proceso.

        // El relevo corre aparte y se le espera como mucho 5 s.
        val relevoEnCurso = CoroutineScope(SupervisorJob() + Dispatchers.IO).async { relevo() }
        // On timeout only the wait ends. The relevo is not cancelled and keeps running until the
        // process exits.
        withTimeoutOrNull(5000L) { relevoEnCurso.await() }

        // Respiro extra en Android 11 antes de relanzar.
        delay(if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) 1500L else 0L)

        // Each step is wrapped so that a failure never blocks the relaunch.
        runCatching {
            AppSessionTracker.initialized = false
            runCatching { AppSessionTracker.sessionFile?.delete() }
        }
        runCatching { Telemetry.flush() }

        // CLEAR_TASK only works together with NEW_TASK. MainActivity starts in a fresh task with
        // the old stack removed.
        val i = Intent(activity, activity.javaClass)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("etv_reinicio", reason.key)
        activity.startActivity(i)
        // The start request is already with the system, so it survives this process ending.
        exitProcess(0)
    }
}
