package com.dorvivik.app;

import collectors.ValueCollector;
import kotlin.coroutines.Continuation;
import results.Completion;
import signals.StateChannel;

/**
 * Publishes a completion signal on the owner's channel for every collected value.
 */
public final class BooleanEmitter2 implements ValueCollector {

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (this.kind) {
            case 0: {
                StateChannel channel = owner.channel;
                Completion result = Completion.INSTANCE;
                channel.publish(result);
                return result;
            }
            default: {
                StateChannel channel = owner.channel;
                Completion result = Completion.INSTANCE;
                channel.publish(result);
                return result;
            }
        }
    }

    public final BrandingRepository owner;
    public final int kind;

    public BooleanEmitter2(BrandingRepository owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
