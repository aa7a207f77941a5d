/*
 * Runnable that runs one of two actions on its target. Variant 0 casts the target to
 * Cargadores.Entrada and calls Cargadores.cerrarCargador; any other variant casts it to Cargador
 * and calls Cargador.ejecutarBucle.
 */
package com.dorvivik.core.network.cargador;

public final class CargadorTask implements Runnable {
    public final int variant;
    public final Object target;

    public CargadorTask(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0: {
                Cargadores.cerrarCargador((com.dorvivik.core.network.cargador.Cargadores.Entrada) this.target);
                return;
            }
            default: {
                Cargador.ejecutarBucle((Cargador) this.target);
                return;
            }
        }
    }
}
