/*
 * No-argument supplier bound to a Cargadores owner. It returns Cargadores.indicesDe(owner) for
 * variant 0 and Cargadores.puntosDe(owner) for any other variant, evaluating again on each invoke.
 */
package com.dorvivik.core.network.cargador;

public final class CargadoresSupplier implements o8.a_2 {
    public final int variant;
    public final Cargadores owner;

    public CargadoresSupplier(Cargadores owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                return Cargadores.indicesDe(this.owner);
            }
            default: {
                return Cargadores.puntosDe(this.owner);
            }
        }
    }
}
