package com.dorvivik.app

import android.app.Activity
import android.util.Log
import com.dorvivik.core.network.telemetry.LogUploader
import com.dorvivik.feature.update.ApkUpdateManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.vpn.BooleanControl
import app.render.ViewHolderDispatch
import app.tasks.DispatchingSuspendLambda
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
    val stateHolder = androidx.lifecycle.a1_2(ViewHolderDispatch(this, 8), androidx.room.k1_2(19), TimedDelayAction(2, 2, null), 3)
    var exitJob: Job? = null
    var pendingExitJob: Job? = null

    /**
     * Volatile so that a reference written on one thread is seen by other threads that read it.
     */
    @Volatile
    var activityRef: WeakReference<Activity>? = null

    /**
     * Programa la salida controlada; se ignora si ya hay una salida en curso.
     * Guarda una referencia débil a la activity desde la que se pidió.
     */
    fun exitApp(desde: Activity, motivo: String, callback: (() -> Unit)?) {
        // A second request is dropped while the current exit job is active, so the first request's
        // reason and callback are the ones used.
        if (exitJob?.isActive == true) return
        // A weak reference lets the activity be collected if it is destroyed before the exit
        // finishes.
        activityRef = WeakReference(desde)
        Log.w("ETV_SALIDA", "salir: $motivo")
        exitJob = coroutineScope.launch(block = DispatchingSuspendLambda(this, motivo, callback, null, 5))
    }
}
