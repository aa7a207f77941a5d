/*
 * Adapts a stored o8.e_2 to java.util.function.BiFunction: apply forwards both arguments to a
 * Cargador static method chosen by variant.
 */
package com.dorvivik.core.network.cargador;

import java.util.function.BiFunction;

public final class CargadorBiFunction implements BiFunction {
    public final int variant;
    public final o8.e_2 function;

    public CargadorBiFunction(o8.e_2 function, int variant) {
        this.variant = variant;
        this.function = function;
    }

    @Override
    public final Object apply(Object a0, Object a1) {
        // Variant 0 expects a CargadorBiInvoker and every other value expects a
        // CargadorKeyedFunction; a mismatched function throws ClassCastException on apply.
        switch (this.variant) {
            case 0: {
                return Cargador.invocarLeer((com.dorvivik.core.network.cargador.CargadorBiInvoker) this.function, a0, a1);
            }
            default: {
                return Cargador.invocarMoverA((com.dorvivik.core.network.cargador.CargadorKeyedFunction) this.function, a0, a1);
            }
        }
    }
}
