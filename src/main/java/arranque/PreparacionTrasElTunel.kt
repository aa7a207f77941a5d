package arranque

import tunnel.TunnelMonitor

/** Lo que se hace en cuanto el túnel está conectado, antes de hablar con el panel. */
object PreparacionTrasElTunel {
    /**
     * Relee el túnel sin fiarse de la lectura guardada, para que la puerta de red deje salir ya
     * las llamadas al panel y al proveedor.
     */
    fun preparar() {
        TunnelMonitor.checkTunnelNow()
    }
}
