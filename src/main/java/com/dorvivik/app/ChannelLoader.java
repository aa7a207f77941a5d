/*
 * Collects a flow by turning each value it receives into a Unit signal on the owner's
 * cableEntrante channel, and returns Unit without suspending.
 */
package com.dorvivik.app;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Publishes a completion signal on the owner's channel for every collected value.
 */
public final class ChannelLoader implements FlowCollector {

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // Both branches send the same signal, so every kind behaves alike and the collected value
        // is ignored.
        switch (this.kind) {
            case 0: {
                SendChannel channel = owner.getCableEntrante();
                Unit result = Unit.INSTANCE;
                // trySendBlocking blocks the calling thread while the channel is full; its result
                // is dropped, so a closed channel goes unreported.
                ChannelsKt.trySendBlocking(channel, result);
                return result;
            }
            default: {
                SendChannel channel = owner.getCableEntrante();
                Unit result = Unit.INSTANCE;
                ChannelsKt.trySendBlocking(channel, result);
                return result;
            }
        }
    }

    public final BrandingRepository owner;
    /**
     * Selects the branch in emit.
     */
    public final int kind;

    public ChannelLoader(BrandingRepository owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
