/*
 * Defers one of two static FichasQueFallan methods, each taking the stored owner instance, until
 * invoke() is called with no arguments.
 */
package com.dorvivik.core.network.cache;

import kotlin.jvm.functions.Function0;

public final class FichasFallanThunk implements Function0 {
    // Selects which initializer invoke() runs.
    public final int kind;
    public final FichasQueFallan owner;

    /**
     * Kind 0 runs _init_$lambda$0; every other value runs _init_$lambda$1.
     */
    public FichasFallanThunk(FichasQueFallan owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FichasQueFallan._init_$lambda$0(this.owner);
            default:
                return FichasQueFallan._init_$lambda$1(this.owner);
        }
    }
}
