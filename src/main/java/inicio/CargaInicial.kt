package inicio

import app.layout.ScreenState
import app.layout.StartupStep

/**
 * Lo que muestra la carga inicial del catálogo: los pasos hechos ([pasos], por su ordinal), el
 * último como texto, y si ya está [listo].
 */
fun vistaDelCatalogo(pasos: List<StartupStep>, listo: Boolean): ScreenState =
    ScreenState(pasos.map { it.ordinal }.toSet(), null, pasos.lastOrNull()?.label ?: "", listo)

/**
 * Cómo se vigila que un fallo de la carga inicial se ha arreglado. InitialLoadViewModel elige la
 * comprobación por el ordinal, así que el orden cuenta.
 */
enum class ComoSeArregla {
    /** Vuelve la conexión cifrada. */
    TUNEL,

    /** Vuelve la conexión y el panel contesta bien. */
    PANEL,

    /** Los datos del servicio se leen del disco. */
    DISCO,

    /** Vuelve la conexión y el proveedor contesta. */
    PROVEEDOR,

    /** Vuelve la conexión y el panel da la línea por activa. */
    LINEA_POR_EL_PANEL,

    /** Depende del cliente: no se arregla solo. */
    CLIENTE,
}

/** La respuesta del panel a la sincronización de la configuración, para la carga inicial. */
enum class RespuestaDelPanel {
    BUENA,
    REACTIVAR,
    INACCESIBLE,
    SIN_RESPUESTA,
}
