/*
 * For each emitted number, multiplies its int value by the stored factor and passes the result,
 * with the stored player, to r.d1_2.c.
 */
package app.livetv;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import q.m1_2;

public final /* synthetic */ class ScaledLevelEmitter implements kotlinx.coroutines.flow.FlowCollector {
    public final /* synthetic */ m1_2 player;
    public final /* synthetic */ float factor;

    public ScaledLevelEmitter(m1_2 player, float factor) {
        this.player = player;
        this.factor = factor;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // intValue truncates before scaling. Example: 7.9 becomes 7, and with factor 0.5 the
        // result is 3.5.
        float targetLevel = ((Number)value).intValue() * this.factor;

        Object result = r.d1_2.c(this.player, targetLevel, continuation);
        // Returning the suspension marker hands control back so the coroutine resumes when that
        // call completes; otherwise the collector returns Unit at once.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;

        return kotlin.Unit.INSTANCE;
    }
}
