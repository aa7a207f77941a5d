/*
 * Lists ascending intervals in milliseconds, from 60000 (one minute) to 1800000 (thirty minutes).
 */
package app.classification;

import java.util.List;

public abstract class ReminderIntervals {
    public static final List<Long> intervalsMs = kotlin.collections.CollectionsKt.listOf(new Long[]{60000L, 120000L, 300000L, 600000L, 900000L, 1800000L});
}
