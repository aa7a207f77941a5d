/*
 * Records app startup only while StartupClock.started is still false, on an activity's creation.
 * It then starts the background guide, logs an action and runs a startup task off the main thread.
 */
package com.dorvivik.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import telemetry.StartupClock
import app.telemetry.Telemetry

/**
 * Registra el primer arranque de la app al crearse la primera activity; las
 * siguientes creaciones no hacen nada.
 */
internal class AppStartupTracker(val app: DorviVikApp) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val now = SystemClock.elapsedRealtime()
        // The check and the set of started share one lock, so when two activities are created at
        // once only one of them goes on.
        synchronized(StartupClock) {
            if (StartupClock.started) return
            StartupClock.started = true
            if (now >= 0L) StartupClock.startedAt = now
        }
        // A failure to start the guide is swallowed, so the log and the task below still run.
        runCatching { app.backgroundGuide.start() }
        Telemetry.logAction("app_arranque")
        CoroutineScope(Dispatchers.IO).launch(block = AppStartupTask(app, null, 2))
    }
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
