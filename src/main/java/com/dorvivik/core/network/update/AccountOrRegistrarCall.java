/*
 * Holds an untyped target and a selector, and as a Producer it runs either the CuentaDelEspacio
 * initializer or the InstallPermissionRegistrar lookup on that target.
 */
package com.dorvivik.core.network.update;

public final /* synthetic */ class AccountOrRegistrarCall implements functions.Producer {
    public final /* synthetic */ int selector;
    public final /* synthetic */ Object target;

    public /* synthetic */ AccountOrRegistrarCall(Object obj, int selector) {
        this.selector = selector;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        // The target's runtime type must match the selector: with 0 it must be a CuentaDelEspacio,
        // otherwise an InstallPermissionRegistrar. A mismatch throws ClassCastException.
        switch (this.selector) {
            case 0:
                return CuentaDelEspacio.inicializar((CuentaDelEspacio) this.target);
            default:
                return InstallPermissionRegistrar.resolveVia((InstallPermissionRegistrar) this.target);
        }
    }
}
