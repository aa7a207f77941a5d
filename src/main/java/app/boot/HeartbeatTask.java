/*
 * Runnable whose job is picked by the constructor used. Kind 0 stores sinceMs as "ultimo_critico"
 * in the "etv_cierre_memoria" preferences. Kind 1 is the repeating heartbeat that ShutdownMonitor
 * schedules. Each run either records one more beat in the "etv_cierre_al_fondo" preferences, or,
 * once ten minutes of elapsed realtime have passed since sinceMs, clears those preferences and
 * cancels the heartbeat schedule.
 */
package app.boot;

public final class HeartbeatTask implements Runnable {
    public final int kind;
    /**
     * For kind 1 this is SystemClock.elapsedRealtime at monitor start, so the window is measured
     * on the boot clock, not on wall time.
     */
    public final long sinceMs;

    public HeartbeatTask(long sinceMs) {
        this.kind = 0;
        this.sinceMs = sinceMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        long timeMs = this.sinceMs;
        switch (kind) {
            case 0:
                android.content.Context context = AppContextHolder.context;
                try {
                    android.content.Context holderContext = AppContextHolder.context;
                    android.content.SharedPreferences sharedPreferences = holderContext != null ? holderContext.getSharedPreferences("etv_cierre_memoria", 0) : null;
                    if (sharedPreferences != null) {
                        android.content.SharedPreferences.Editor edit = sharedPreferences.edit();
                        if (edit != null) {
                            android.content.SharedPreferences.Editor putLong = edit.putLong("ultimo_critico", timeMs);
                            if (putLong != null) {
                                putLong.commit();
                            }
                        }
                    }
                    return;
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                    return;
                }
            default:
                long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
                android.content.SharedPreferences preferences = ShutdownMonitor.getPreferences();
                if (preferences != null) {
                    // Beats stop after ten minutes in the background
                    if (elapsedRealtime - timeMs < 600000) {
                        try {
                            // Each beat stores the wall time, the elapsed realtime and the stored
                            // counter plus one. restoreState later reads these three keys.
                            preferences.edit().putLong("ultimo_latido", System.currentTimeMillis()).putLong("encendido_en_el_latido", elapsedRealtime).putInt("latidos", preferences.getInt("latidos", 0) + 1).commit();
                        } catch (Throwable e) {
                            kotlin.ResultKt.createFailure(e);
                        }
                    } else {
                        try {
                            // Clearing removes "desde", so on the next launch restoreState finds 0
                            // and returns without reporting anything for this run.
                            preferences.edit().clear().commit();
                        } catch (Throwable e) {
                            kotlin.ResultKt.createFailure(e);
                        }
                        java.util.concurrent.Future future = ShutdownMonitor.heartbeatTask;
                        if (future != null) {
                            // cancel(false) lets the current run finish and stops later runs.
                            future.cancel(false);
                        }
                    }
                }
                return;
        }
    }

    /**
     * The ShutdownMonitor argument is not stored; this constructor only selects kind 1.
     */
    public HeartbeatTask(ShutdownMonitor shutdownMonitor, long sinceMs) {
        this.kind = 1;
        this.sinceMs = sinceMs;
    }
}
