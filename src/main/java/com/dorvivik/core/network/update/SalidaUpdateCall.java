/*
 * Turns a selector and a SalidaDeActualizaciones into a Producer that runs one of five of its
 * static builders when invoked.
 */
package com.dorvivik.core.network.update;

public final /* synthetic */ class SalidaUpdateCall implements functions.Producer {
    public final /* synthetic */ int selector;
    public final /* synthetic */ SalidaDeActualizaciones salida;

    public /* synthetic */ SalidaUpdateCall(SalidaDeActualizaciones salidaDeActualizaciones, int selector) {
        this.selector = selector;
        this.salida = salidaDeActualizaciones;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 3 pick crearGestorDeRed, crearCliente, crearClienteDeDescarga and
        // crearClienteTunel in turn. Any other value, such as 4 or 9, reaches the default branch
        // and runs crearClienteDeDescargaTunel.
        switch (this.selector) {
            case 0:
                return SalidaDeActualizaciones.crearGestorDeRed(this.salida);
            case 1:
                return SalidaDeActualizaciones.crearCliente(this.salida);
            case 2:
                return SalidaDeActualizaciones.crearClienteDeDescarga(this.salida);
            case 3:
                return SalidaDeActualizaciones.crearClienteTunel(this.salida);
            default:
                return SalidaDeActualizaciones.crearClienteDeDescargaTunel(this.salida);
        }
    }
}
