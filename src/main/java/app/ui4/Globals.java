package app.ui4;

import d9.f1_2;
import d9.u0_2;

public final class Globals {
    public static final Globals INSTANCE = new Globals();
    public static final f1_2 mutableState = u0_2.c(null);
    /**
     * Refers to the same object as mutableState.
     */
    public static final f1_2 state = mutableState;
    /**
     * Volatile, so a write is seen by other threads.
     */
    public static volatile boolean initialized;
}
