/*
 * Builds a lookup table indexed by Lifecycle.Event ordinal. ON_STOP maps to 1, ON_START maps to 2
 * and every other event stays 0, so a switch can branch on these small labels.
 */
package app.livetv;

import androidx.lifecycle.Lifecycle;

// Switch table from lifecycle event ordinals to case labels.
public abstract class LifecycleStateOrdinals {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        // The array is sized to the event count, so every real ordinal is a valid index.
        int[] ordinals = new int[Lifecycle.Event.values().length];
        // Catching NoSuchFieldError lets the table still build if a constant is missing at run
        // time; that slot then stays 0.
        try {
            ordinals[Lifecycle.Event.ON_STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = ordinals;
    }
}
