/*
 * Process-wide holder of one shared MutableStateFlow that starts as null and is published under
 * two names, plus a volatile initialized flag.
 */
package app.ui4;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class Globals {
    public static final Globals INSTANCE = new Globals();
    public static final MutableStateFlow<Object> mutableState = StateFlowKt.MutableStateFlow(null);
    /**
     * state refers to the same flow object as mutableState.
     */
    public static final MutableStateFlow<Object> state = mutableState;
    public static volatile boolean initialized;
}
