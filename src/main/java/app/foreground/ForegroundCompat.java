/*
 * Starts a service in the foreground with an explicit service type. When the system refuses, it
 * logs a warning instead of letting ForegroundServiceStartNotAllowedException or SecurityException
 * escape.
 */
package app.foreground;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.util.Log;

import androidx.work.impl.foreground.SystemForegroundService;

import u4.s_2;

public abstract class ForegroundCompat {
    public static void startForegroundCompat(Service service, int id, Notification notification, int foregroundServiceType) {
        try {
            service.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            s_2 logger = s_2.c();
            String tag = SystemForegroundService.i;
            // 5 is the warning level
            if (logger.a <= 5) {
                Log.w(tag, "Unable to start foreground service", e);
            }
        } catch (SecurityException e2) {
            // Handled the same way as the not-allowed case: a warning, and the service stays out
            // of the foreground.
            s_2 logger = s_2.c();
            String tag = SystemForegroundService.i;
            if (logger.a <= 5) {
                Log.w(tag, "Unable to start foreground service", e2);
            }
        }
    }
}
