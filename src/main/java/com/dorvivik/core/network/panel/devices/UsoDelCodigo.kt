package com.dorvivik.core.network.panel.devices

/**
 * La señal de uso del código emitido: el panel no dice "usado". Se deduce comparando los
 * dispositivos de la cuenta al mostrar el código con los de ahora, y si el código sigue activo.
 *
 * Máquina pura, sin red ni reloj, que se puede probar sin UI.
 */
object UsoDelCodigo {
    /**
     * NO_SE_SABE is returned whenever the evidence supports neither USADO nor SIN_USAR.
     */
    enum class Resultado { USADO, SIN_USAR, NO_SE_SABE }

    // Intervalo entre consultas, en milisegundos.
    const val CADA_MS = 15_000L

    // En los últimos 30 s de vida no se da por usado un código sólo porque ya no esté activo.
    const val MARGEN_SEGUNDOS = 30

    /**
     * The checks run in order, and a rise in the device count wins even without a poll response.
     */
    fun juzgar(
        codigo: String,
        dispositivosAlMostrar: Int?,
        dispositivosAhora: Int?,
        conConsulta: Boolean,
        respondio: Boolean,
        activoAhora: String?,
        quedanSegundos: Int,
    ): Resultado {
        // Creció el recuento de dispositivos: el código se canjeó, vigente o caducado.
        if (dispositivosAlMostrar != null && dispositivosAhora != null && dispositivosAhora > dispositivosAlMostrar) return Resultado.USADO
        // Zero remaining seconds already counts as expired.
        val caducado = quedanSegundos <= 0
        // Aún vive con margen, pero el panel ya no lo tiene activo: se canjeó.
        if (conConsulta && respondio && !caducado && activoAhora == null && quedanSegundos > MARGEN_SEGUNDOS) return Resultado.USADO
        // Caducó sin que creciera el recuento: no se usó.
        if (caducado && conConsulta && respondio && dispositivosAlMostrar != null && dispositivosAhora != null) return Resultado.SIN_USAR
        // For example, with 20 seconds left and activoAhora null, the code is inside the margin
        // and is not judged either way. The same happens when either count is unknown or the poll
        // did not respond.
        return Resultado.NO_SE_SABE
    }
}
