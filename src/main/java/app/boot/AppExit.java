/*
 * Finds the Activity behind a Context and closes the app through it, handing the Activity and the
 * string "salir" to a replaceable handler when one is set. It also reports how much time is left
 * before a shared deadline.
 */
package app.boot;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import kotlin.jvm.functions.Function2;

public final class AppExit {
    public static volatile Function2<Object, Object, Object> exitHandler; // MainScreenContent kind 5
    /**
     * Wall-clock deadline in epoch milliseconds. It is volatile, so a write on one thread is seen
     * by remainingMs on another.
     */
    public static volatile long deadlineMs;

    /**
     * Clamps to zero once the deadline has passed: a deadline of 5000 with the time now at 7000
     * gives 0, not -2000.
     */
    public static long remainingMs() {
        long currentTimeMillis = System.currentTimeMillis();
        long remaining = deadlineMs - currentTimeMillis;
        if (remaining < 0) {
            return 0L;
        }
        return remaining;
    }

    public static void exitApp(Context context) {
        Activity activity;
        // Unwrap the context until an Activity is found
        while (true) {
            activity = null;
            if (context == null) {
                break;
            }
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            ContextWrapper contextWrapper = context instanceof ContextWrapper ? (ContextWrapper) context : null;
            if (contextWrapper != null) {
                context = contextWrapper.getBaseContext();
                continue;
            }
            // A Context that is neither an Activity nor a ContextWrapper ends the search, so
            // activity stays null and exitApp does nothing.
            context = null;
        }
        Activity activity2 = activity;
        if (activity2 != null) {
            // The volatile field is read once into a local, so the null check and the call see the
            // same handler even if another thread changes it.
            Function2<Object, Object, Object> mainScreenContent = exitHandler;
            if (mainScreenContent != null) {
                mainScreenContent.invoke(activity2, "salir");
            } else {
                activity2.finishAffinity();
            }
        }
    }
}
