/*
 * Three nullable flags, so each can be true, false or null.
 */
package app.layout

data class Lectura(
    val hayCodigo: Boolean?,
    val hayServicio: Boolean?,
    val hayDatos: Boolean?,
)
