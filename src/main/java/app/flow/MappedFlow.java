/*
 * Wraps a source flow so that collecting it routes every upstream collection through one of two
 * PreferenceFlowMapper classes, app.flow's or app.settings2's, chosen by an integer kind fixed at
 * construction. Each collect call builds a fresh wrapper around the downstream collector. It hands
 * that wrapper, with the caller's continuation, to the source flow's collect, and reports back
 * either the suspension marker or Unit. The kind-to-index table is not a simple offset: the
 * app.flow mapper gets indexes 0 to 3, 8 to 12, 14 to 19 and 21 to 29, and the settings2 mapper
 * gets 0 to 5.
 */
package app.flow;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class MappedFlow implements Flow {
    /**
     * Values 0 to 28 each have a case of their own; any other value, negative ones included, takes
     * the default branch.
     */
    public final int kind;
    /**
     * Collected again on every collect call; the wrapper only sits between it and the downstream
     * collector.
     */
    public final Flow sourceFlow;

    /**
     * The flow argument becomes sourceFlow and the int becomes kind; neither is checked here, so a
     * null flow only fails, with a NullPointerException, once collect runs.
     */
    public MappedFlow(Flow isConnected, int mFactor) {
        this.kind = mFactor;
        this.sourceFlow = isConnected;
    }

    // Collects the source through the collector wrapper selected by kind.
    @Override
    public final Object collect(FlowCollector wrappedCollector, Continuation collectionFrame) {
        // Holds the source's collect result only long enough to compare it with the coroutine
        // suspension marker.
        Object suspendResult;
        // Cases 0 to 3 pass kind unchanged to the app.flow mapper, cases 4 to 8 add 4 (kind 6
        // gives 10), cases 9 to 14 add 5 (kind 9 gives 14) and cases 15 to 22 add 7 (kind 15 gives
        // 22), so app.flow indexes 4 to 7, 13 and 20 are never chosen here.
        switch (this.kind) {
            case 0:
                // The suspension marker is returned unchanged so the caller suspends. Any other
                // result is replaced by Unit.INSTANCE, so the source's own return value is never passed
                // on.
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 0), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 1:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 1), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 2:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 2), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 3:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 3), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            // From here the mapper index runs four ahead of kind, up to kind 8 giving 12.
            case 4:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 8), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 5:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 9), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 6:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 10), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 7:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 11), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 8:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 12), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            // Index 13 is skipped: kinds 9 to 14 map to 14 to 19.
            case 9:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 14), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 10:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 15), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 11:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 16), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 12:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 17), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 13:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 18), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 14:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 19), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            // Indexes 20 and 21 are skipped here, and kinds 15 to 22 map to 22 to 29; index 21 is
            // reached only through kind 25.
            case 15:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 22), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 16:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 23), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 17:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 24), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 18:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 25), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 19:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 26), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 20:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 27), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 21:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 28), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 22:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 29), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            // Kinds 23 and 24 use the settings2 mapper, a different class with the same simple
            // name, at its indexes 0 and 1, with the same suspension handling as the other cases.
            case 23:
                return (suspendResult = this.sourceFlow.collect(new app.settings2.PreferenceFlowMapper(wrappedCollector, 0), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 24:
                return (suspendResult = this.sourceFlow.collect(new app.settings2.PreferenceFlowMapper(wrappedCollector, 1), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            // Kind 25 sits between the settings2 cases yet goes back to the app.flow mapper with
            // index 21.
            case 25:
                return (suspendResult = this.sourceFlow.collect(new PreferenceFlowMapper(wrappedCollector, 21), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            // Kinds 26 to 28 continue the settings2 sequence with 2, 3 and 4.
            case 26:
                return (suspendResult = this.sourceFlow.collect(new app.settings2.PreferenceFlowMapper(wrappedCollector, 2), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 27:
                return (suspendResult = this.sourceFlow.collect(new app.settings2.PreferenceFlowMapper(wrappedCollector, 3), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            case 28:
                return (suspendResult = this.sourceFlow.collect(new app.settings2.PreferenceFlowMapper(wrappedCollector, 4), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
            // Any kind above 28 or below 0 uses settings2 index 5 rather than raising an error, so
            // a mistyped kind still collects, just through this wrapper.
            default:
                return (suspendResult = this.sourceFlow.collect(new app.settings2.PreferenceFlowMapper(wrappedCollector, 5), collectionFrame)) != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : suspendResult;
        }
    }
}
