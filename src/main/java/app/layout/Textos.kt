/*
 * Four strings plus an ExclusionRules value; only ayuda may be null.
 */
package app.layout

data class Textos(
    val titulo: String,
    val mensaje: String,
    val accion: ExclusionRules,
    val boton: String,
    val ayuda: String?,
)
