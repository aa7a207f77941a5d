/*
 * Runnable that puts a SystemForegroundService into the foreground with a captured id,
 * notification and service type. It picks the call that fits the device's API level.
 */
package app.foreground;

import android.app.Notification;
import android.os.Build;

public final class ForegroundStarter implements Runnable {
    public final androidx.work.impl.foreground.SystemForegroundService service;
    /**
     * Passed to startForeground as the notification id.
     */
    public final int startId;
    public final Notification notification;
    public final int foregroundServiceType;

    public ForegroundStarter(androidx.work.impl.foreground.SystemForegroundService systemForegroundService, int startId,
            Notification notification, int foregroundServiceType) {
        this.service = systemForegroundService;
        this.startId = startId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int sdkInt = Build.VERSION.SDK_INT;
        androidx.work.impl.foreground.SystemForegroundService systemForegroundService = this.service;
        int id = this.startId;
        Notification notification = this.notification;
        int type = this.foregroundServiceType;
        // API 31 and above go through ForegroundCompat, which catches a refusal to start in the
        // foreground.
        if (sdkInt >= 31) {
            ForegroundCompat.startForegroundCompat(systemForegroundService, id, notification, type);
            return;
        }
        // API 29 and 30 pass the type through ForegroundCompat29. Below 29, the two-argument
        // startForeground takes no type, so foregroundServiceType is dropped.
        if (sdkInt >= 29) {
            ForegroundCompat29.startForegroundCompat(systemForegroundService, id, notification, type);
        } else {
            systemForegroundService.startForeground(id, notification);
        }
    }
}
