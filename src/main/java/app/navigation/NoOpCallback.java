package app.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * A three-argument callback that does nothing.
 */
public final class NoOpCallback implements Function3 {
    @Override
    public final Object invoke(Object first, Object second, Object third) {
        return Unit.INSTANCE;
    }
}
