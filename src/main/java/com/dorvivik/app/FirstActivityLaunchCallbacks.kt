package com.dorvivik.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

// Ejecuta la acción una sola vez, al crearse la primera Activity.
class FirstActivityLaunchCallbacks(private val action: () -> Unit) : Application.ActivityLifecycleCallbacks {
    /**
     * Starts false and is never reset, so a failed action still counts as started and is not
     * retried.
     */
    private val started = AtomicBoolean(false)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // compareAndSet lets only one creation flip the flag, so later activities, including
        // recreated ones, skip the action.
        if (started.compareAndSet(false, true)) {
            // Los fallos se registran sin interrumpir la apertura de la app.
            runCatching(action).onFailure {
                Log.w("ETV_ARRANQUE", "lo de fondo al abrirse la primera pantalla: " + it.javaClass.simpleName + " " + it.message)
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
}
