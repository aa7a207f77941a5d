package com.dorvivik.app;

import kotlin.Unit;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

/**
 * Collector for EpgSyncer's Boolean flows. Both kinds react the same way.
 */
public final class BooleanEmitter implements FlowCollector {
    public final int kind;
    public final EpgSyncer owner;

    public BooleanEmitter(EpgSyncer epgSyncer, int kind) {
        this.kind = kind;
        this.owner = epgSyncer;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // The value's content is ignored, so true and false each hand Unit to refreshChannel. A
        // null value throws when it is unboxed.
        switch (this.kind) {
            case 0:
                ((Boolean) obj).booleanValue();
                ChannelsKt.trySendBlocking(this.owner.getRefreshChannel(), Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                ((Boolean) obj).booleanValue();
                ChannelsKt.trySendBlocking(this.owner.getRefreshChannel(), Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }
}
