/*
 * One-argument function bound to a Cargadores owner. Variant 0 passes a String key to
 * Cargadores.cargadorPorClave, and any other variant passes a Cargador to
 * Cargadores.ignorarCargador; a wrong argument type throws ClassCastException.
 */
package com.dorvivik.core.network.cargador;

public final class CargadoresFunction implements o8.c_2 {
    public final int variant;
    public final Cargadores owner;

    public CargadoresFunction(Cargadores owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object a0) {
        switch (this.variant) {
            case 0: {
                return Cargadores.cargadorPorClave(this.owner, (String) a0);
            }
            default: {
                return Cargadores.ignorarCargador(this.owner, (com.dorvivik.core.network.cargador.Cargador) a0);
            }
        }
    }
}
