/*
 * Runnable that writes start markers to shared preferences, with the target picked by the
 * constructor used. Kind 0 stores the given time and elapsed-realtime value as the last beat in
 * "etv_cierre_memoria". Kind 1, submitted by ShutdownMonitor.startMonitor, resets
 * "etv_cierre_al_fondo": it records the start time, seeds the last beat with the same time, and
 * sets the beat counter to zero. HeartbeatTask then updates these values, and restoreState reads
 * them on the next launch.
 */
package app.boot;

public final class MarkerWriteTask implements Runnable {
    public final int kind;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis in ShutdownMonitor's use.
     */
    public final long timestampMs;
    /**
     * Despite the name, ShutdownMonitor passes SystemClock.elapsedRealtime here, and kind 1 stores
     * it under "encendido_en_el_latido".
     */
    public final long lastBeatMs;

    public MarkerWriteTask(long timestampMs, long lastBeatMs) {
        this.kind = 0;
        this.timestampMs = timestampMs;
        this.lastBeatMs = lastBeatMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        long lastBeat = this.lastBeatMs;
        long timestamp = this.timestampMs;
        switch (kind) {
            case 0:
                android.content.Context context = AppContextHolder.context;
                try {
                    android.content.Context holderContext = AppContextHolder.context;
                    android.content.SharedPreferences sharedPreferences = holderContext != null ? holderContext.getSharedPreferences("etv_cierre_memoria", 0) : null;
                    if (sharedPreferences != null) {
                        android.content.SharedPreferences.Editor edit = sharedPreferences.edit();
                        if (edit != null) {
                            android.content.SharedPreferences.Editor putLong = edit.putLong("ultimo_latido", timestamp);
                            if (putLong != null) {
                                android.content.SharedPreferences.Editor putLong2 = putLong.putLong("ultimo_latido_encendido", lastBeat);
                                if (putLong2 != null) {
                                    // commit writes synchronously on the calling thread, and its
                                    // boolean result is ignored.
                                    putLong2.commit();
                                }
                            }
                        }
                    }
                    return;
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                    return;
                }
            default:
                try {
                    android.content.SharedPreferences preferences = ShutdownMonitor.getPreferences();
                    if (preferences != null) {
                        android.content.SharedPreferences.Editor edit2 = preferences.edit();
                        if (edit2 != null) {
                            // "desde" must be positive for restoreState to deduce anything; while
                            // it is missing or 0, restoreState returns early.
                            android.content.SharedPreferences.Editor putLong3 = edit2.putLong("desde", timestamp);
                            if (putLong3 != null) {
                                // Seeding the last beat with the start time makes
                                // max(ultimo_latido, desde) - desde equal 0 in restoreState if the
                                // process dies before the first heartbeat.
                                android.content.SharedPreferences.Editor putLong4 = putLong3.putLong("ultimo_latido", timestamp);
                                if (putLong4 != null) {
                                    // restoreState treats a current elapsedRealtime below this
                                    // stored value as a reboot and deduces nothing.
                                    android.content.SharedPreferences.Editor putLong5 = putLong4.putLong("encendido_en_el_latido", lastBeat);
                                    if (putLong5 != null) {
                                        // Resets the counter that each heartbeat run increments,
                                        // so a fresh start always counts from 0.
                                        android.content.SharedPreferences.Editor putInt = putLong5.putInt("latidos", 0);
                                        if (putInt != null) {
                                            putInt.commit();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return;
                } catch (Throwable e) {
                    // Any failure, including a missing context, is swallowed so the executor
                    // thread keeps running.
                    kotlin.ResultKt.createFailure(e);
                    return;
                }
        }
    }

    public MarkerWriteTask(ShutdownMonitor shutdownMonitor, long timestampMs, long lastBeatMs) {
        this.kind = 1;
        this.timestampMs = timestampMs;
        this.lastBeatMs = lastBeatMs;
    }
}
