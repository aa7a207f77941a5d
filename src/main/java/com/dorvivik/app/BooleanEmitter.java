package com.dorvivik.app;

import c8.z_2;
import d9.j_2;

import kotlin.coroutines.Continuation;

/**
 * Collector for EpgSyncer's Boolean flows. Both kinds react the same way.
 */
public final class BooleanEmitter implements j_2 {
    public final int kind;
    public final EpgSyncer owner;

    public BooleanEmitter(EpgSyncer epgSyncer, int kind) {
        this.kind = kind;
        this.owner = epgSyncer;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // The value's content is ignored, so true and false each hand z_2.a to refreshChannel. A
        // null value throws when it is unboxed.
        switch (this.kind) {
            case 0:
                ((Boolean) obj).booleanValue();
                this.owner.refreshChannel.k(z_2.a);
                return z_2.a;
            default:
                ((Boolean) obj).booleanValue();
                this.owner.refreshChannel.k(z_2.a);
                return z_2.a;
        }
    }
}
