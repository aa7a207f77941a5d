/*
 * Detects, on API level 29 and below, that the app process died while in the background.
 * startMonitor resets start markers in the "etv_cierre_al_fondo" preferences and schedules a
 * heartbeat every 30 seconds on a single daemon thread. On the next launch, restoreState reads
 * those markers and skips the deduction after a reboot or an app update. It computes the time
 * spent in the background, clears the preferences, then logs and reports the event. Both methods
 * share the static appContext, and restoreState has nothing to read unless the markers were
 * written earlier.
 */
package app.boot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;


import android.app.Activity;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.telemetry.EventQueue;
import app.telemetry.Telemetry;

public final class ShutdownMonitor {
    public static volatile Context appContext;
    /**
     * Created on the first getValue call in startMonitor. Factory kind 1 makes its one thread a
     * daemon at the lowest priority.
     */
    public static final kotlin.Lazy<ScheduledExecutorService> executor;
    public static final ShutdownMonitor INSTANCE = new ShutdownMonitor();
    /**
     * Both entry points return at once when this is above 29.
     */
    public static volatile int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * startMonitor cancels any previous handle before scheduling anew, and HeartbeatTask cancels
     * it once the ten-minute window has passed.
     */
    public static volatile ScheduledFuture heartbeatTask = null;

    static {
        executor = kotlin.LazyKt.lazy(() -> java.util.concurrent.Executors.newSingleThreadScheduledExecutor(new ShutdownThreadFactory(1)));
    }

    /**
     * Returns null until restoreState or startMonitor has set appContext, so tasks that run
     * earlier write nothing.
     */
    public static SharedPreferences getPreferences() {
        Context context = appContext;
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                return applicationContext.getSharedPreferences("etv_cierre_al_fondo", 0);
            }
        }
        return null;
    }

    public static void restoreState(Context context) {
        if (sdkVersion > 29) {
            return;
        }
        // Stored so that HeartbeatTask and MarkerWriteTask reach the same preferences file through
        // getPreferences.
        appContext = context.getApplicationContext();
        Context applicationContext = context.getApplicationContext();
        SharedPreferences preferences = applicationContext != null
                ? applicationContext.getSharedPreferences("etv_cierre_al_fondo", 0) : null;
        if (preferences == null) {
            return;
        }
        long since = preferences.getLong("desde", 0L);
        if (since <= 0) {
            return;
        }
        // Holds either the boxed update time or a Result failure; the later read tells the two
        // apart.
        Object lastUpdate = 0L;
        try {
            long lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            lastUpdate = Long.valueOf(lastUpdateTime);
        } catch (Throwable e) {
            lastUpdate = kotlin.ResultKt.createFailure(e);
        }
        // A failed read becomes 0, and isAfter is false for 0, so an unknown update time never
        // blocks the deduction.
        long updatedAt = ((Number) (lastUpdate instanceof kotlin.Result.Failure ? 0L : lastUpdate)).longValue();
        int sdk = sdkVersion;
        long latidoMarca = preferences.getLong("ultimo_latido", 0L);
        int latidosMarca = preferences.getInt("latidos", 0);
        long ahora = SystemClock.elapsedRealtime();
        long encendidoMarca = preferences.getLong("encendido_en_el_latido", 0L);
        // Nothing is deduced when the device rebooted or the app was updated after the last beat
        BackgroundEvent event = null;
        if (sdk <= 29 && since > 0) {
            ShutdownVerdict none = ShutdownChecks.NONE;
            // encendidoMarca <= 0 covers markers without that key. ahora can only be below
            // encendidoMarca after a restart, because elapsedRealtime counts from boot.
            if (encendidoMarca <= 0 || ahora >= encendidoMarca) {
                // The later of the last beat and the start marker is the last moment the process
                // is known to have been alive.
                long max = Math.max(latidoMarca, since);
                if (!ShutdownChecks.isAfter(updatedAt, max)) {
                    // Example: desde 1,000,000 and last beat 1,090,000 give 90,000 ms passed to
                    // coerceIn with bounds 0 and 600000.
                    long backgroundMs = kotlin.ranges.RangesKt.coerceIn(max - since, 0L, 600000L);
                    // A negative stored count is reported as 0.
                    event = new BackgroundEvent(backgroundMs, latidosMarca >= 0 ? latidosMarca : 0);
                }
            }
        }
        try {
            // Cleared whether or not an event was deduced, so the same markers are not read again
            // on a later launch.
            preferences.edit().clear().commit();
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }
        if (event != null) {
            // Integer division truncates: 90,000 ms is logged as 90 s, and 999 ms as 0 s.
            long seconds = event.backgroundMs / 1000;
            int beats = event.beats;
            android.util.Log.w("ETV_CIERRE_FONDO", new StringBuilder("La app muri\u00f3 al fondo a los ")
                    .append(seconds).append(" s (").append(beats).append(" latidos)").toString());
            try {
                EventQueue queue = Telemetry.sink;
                kotlin.Pair[] pairs = new kotlin.Pair[2];
                pairs[0] = new kotlin.Pair("ms", Long.valueOf(event.backgroundMs));
                pairs[1] = new kotlin.Pair("count", Integer.valueOf(event.beats));
                // A telemetry failure is caught here so that it does not propagate to the caller.
                Telemetry.logActionWithFields("cierre:deducido:fondo", pairs);
            } catch (Throwable e) {
                kotlin.ResultKt.createFailure(e);
            }
        }
    }

    public final void startMonitor(Activity activity) {
        if (sdkVersion > 29) {
            return;
        }
        Context applicationContext = activity.getApplicationContext();
        appContext = applicationContext;
        long currentTimeMillis = System.currentTimeMillis();
        // Captured once and given both to the marker and to the heartbeat, which measures its
        // ten-minute window from this value.
        long encendidoAhora = SystemClock.elapsedRealtime();
        try {
            ((ScheduledExecutorService) executor.getValue()).execute(new MarkerWriteTask(this, currentTimeMillis, encendidoAhora));
            ScheduledFuture scheduledFuture = heartbeatTask;
            if (scheduledFuture != null) {
                // Prevents two heartbeats when startMonitor runs again; false lets a beat already
                // in progress finish.
                scheduledFuture.cancel(false);
            }
            // Waits 30,000 ms before the first beat, and 30,000 ms between the end of one beat and
            // the start of the next.
            heartbeatTask = ((ScheduledExecutorService) executor.getValue()).scheduleWithFixedDelay(new HeartbeatTask(this, encendidoAhora), 30000L, 30000L, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }
    }
}
