/*
 * Provides a mutable state flow starting at 0L, plus a read-only StateFlow view of it. Values
 * written to zeroFlow are seen through sharedZeroFlow.
 */
package app.classification;

public abstract class SharedFlows {
    public static final kotlinx.coroutines.flow.MutableStateFlow zeroFlow = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(0L);
    public static final kotlinx.coroutines.flow.StateFlow sharedZeroFlow = kotlinx.coroutines.flow.FlowKt.asStateFlow(zeroFlow);
}
