package tunnel

/**
 * Las rutas que pueden salir sin el túnel, cada una solo dentro de su ventana y hacia su host.
 */
object PathRules {

    /** Las de activar: el código en el central y el canje en el panel, antes de que haya túnel. */
    private val RUTAS_DE_ACTIVAR = listOf("/validate-code", "/resolve-panel", "/activate")

    /** Las de la puerta firmada del panel, que se consulta cuando el túnel no sube. */
    private const val RUTA_DE_LA_PUERTA = "/puerta/v1/"

    /**
     * Una petición de activar, hacia [hostPermitido] (sin él, hacia el central), mientras dura
     * su ventana.
     */
    fun esRutaProtegida(enVentana: Boolean, host: String, ruta: String, metodo: String, hostPermitido: String?): Boolean {
        if (!enVentana || metodo != "POST") return false
        val permitido = hostPermitido ?: TunnelHost.nombre()
        return permitido.isNotEmpty() && host.equals(permitido, ignoreCase = true) &&
            RUTAS_DE_ACTIVAR.any { ruta.endsWith(it) }
    }

    /** Una petición a la puerta del panel [hostDelPanel] mientras dura su ventana. */
    fun esEmparejar(enVentana: Boolean, host: String, ruta: String, metodo: String, hostDelPanel: String?): Boolean =
        enVentana && metodo == "POST" && hostDelPanel != null &&
            host.equals(hostDelPanel, ignoreCase = true) && ruta.contains(RUTA_DE_LA_PUERTA)
}
