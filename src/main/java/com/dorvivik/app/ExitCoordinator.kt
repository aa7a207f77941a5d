package com.dorvivik.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import com.dorvivik.core.network.telemetry.LogUploader
import com.dorvivik.feature.update.ApkUpdateManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.retry.FlowWaiter
import app.vpn.BooleanControl
import app.render.ViewHolderDispatch
import app.tasks.DispatchingSuspendLambda
import instalacion.EstadoDeReapertura
import vpn.VpnRepository

/**
 * Coordina la salida de la app a partir de una activity y un motivo.
 */
class ExitCoordinator(
    val vpnRepository: VpnRepository,
    val gestor: ApkUpdateManager,
    val reproduccion: BooleanControl,
    val logUploader: LogUploader,
) {
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val stateHolder = androidx.lifecycle.a1_2(ViewHolderDispatch(this, 8), androidx.room.k1_2(19), TimedDelayAction(), 3)
    var exitJob: Job? = null
    var stopWatchJob: Job? = null

    /**
     * Volatile so that a reference written on one thread is seen by other threads that read it.
     */
    @Volatile
    var activityRef: WeakReference<Activity>? = null

    /**
     * Programa la salida controlada; se ignora si ya hay una salida en curso.
     * Guarda una referencia débil a la activity desde la que se pidió.
     */
    fun exitApp(desde: Activity, motivo: String, callback: (() -> Any?)?) {
        // A second request is dropped while the current exit job is active, so the first request's
        // reason and callback are the ones used.
        if (exitJob?.isActive == true) return
        // A weak reference lets the activity be collected if it is destroyed before the exit
        // finishes.
        activityRef = WeakReference(desde)
        Log.w("ETV_SALIDA", "salir: $motivo")
        exitJob = coroutineScope.launch(block = DispatchingSuspendLambda(this, motivo, callback, null, 5))
    }

    companion object {
        /** MainActivity's launcher of the installer's confirmation screen (for its result). */
        @Volatile
        var installerHandler: ((Intent) -> Boolean)? = null

        /**
         * An install session's result (ApkInstaller's "etv_resultado_de_sesion" with the session's
         * mark, from the app's receiver or in the activity's intent): when the installer waits for the
         * user, its confirmation screen opens through [installerHandler]; any other answer is the
         * launch's result (EstadoDeReapertura.resultado) that the update engine's install watch waits on.
         * The extras are removed once read, and a result whose mark is not the stored one is ignored.
         */
        fun run(activity: Context, intent: Intent?) {
            if (intent == null || !intent.getBooleanExtra("etv_resultado_de_sesion", false)) return
            intent.removeExtra("etv_resultado_de_sesion")
            val marca = activity.getSharedPreferences("etv_sesion_de_instalacion", Context.MODE_PRIVATE).getString("marca", null)
            if (marca == null || marca != intent.getStringExtra("etv_marca_de_la_sesion")) return
            // An answer with no status tells of no failure.
            val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            Log.w("ETV_UPDATE", "resultado de la sesion: $status")
            @Suppress("DEPRECATION")
            val confirmacion = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION && confirmacion != null) {
                // Con la app fuera de la vista, el aviso queda por abrir: se abre al volver (ReopenInstallPrompt).
                val abrir = installerHandler?.takeIf { FlowWaiter.stateFlag.value }
                if (abrir != null) abrir(confirmacion) else ApkUpdateManager.pendingPrompt = confirmacion
            } else if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
                EstadoDeReapertura.mensaje = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                EstadoDeReapertura.sesion = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1).takeIf { it > 0 }
                EstadoDeReapertura.resultado.value = status
            }
        }
    }
}
