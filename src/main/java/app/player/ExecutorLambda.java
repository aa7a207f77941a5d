/*
 * Accepts four Integer arguments and returns Unit without using their values; each unboxing still
 * throws on a null argument, and the static read initialises VlcPlayer if it is not yet
 * initialised.
 */
package app.player;

import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class ExecutorLambda implements Function4 {
    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4) {
        ((Integer) p1).intValue();
        ((Integer) p2).intValue();
        ((Integer) p3).intValue();
        ((Integer) p4).intValue();

        ExecutorService executor = VlcPlayer.executor;

        return Unit.INSTANCE;
    }
}
