/*
 * Collects upstream through a PreferenceFlowMapper that wraps the downstream collector, with its
 * second argument chosen by variant: 0, 1 and 2 give 6, 7 and 8, and any other value gives 9.
 * collect passes on COROUTINE_SUSPENDED when upstream suspends and returns Unit otherwise,
 * following the suspend-function result convention.
 */
package app.settings2;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class IndexedFlow implements Flow {
    public final int variant;
    public final Flow upstream;

    public IndexedFlow(Flow upstream, int variant) {
        this.variant = variant;
        this.upstream = upstream;
    }

    // Cada variante envuelve al colector con un mapeo distinto antes de recolectar.
    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        // A variant of 5 or -1 falls to default and builds the mapper with 9.
        switch(variant) {
            case 0: {
                PreferenceFlowMapper mapper = new PreferenceFlowMapper(collector, 6);
                Object result = upstream.collect(mapper, continuation);
                // Any non-suspended upstream result is replaced by Unit, so its value never
                // reaches the caller.
                return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
            }
            case 1: {
                PreferenceFlowMapper mapper = new PreferenceFlowMapper(collector, 7);
                Object result = upstream.collect(mapper, continuation);
                return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
            }
            case 2: {
                PreferenceFlowMapper mapper = new PreferenceFlowMapper(collector, 8);
                Object result = upstream.collect(mapper, continuation);
                return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
            }
            default: {
                PreferenceFlowMapper mapper = new PreferenceFlowMapper(collector, 9);
                Object result = upstream.collect(mapper, continuation);
                return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
            }
        }
    }
}
