package app.catalog

/**
 * The id is nullable, so a position can be stored without one.
 */
data class Recuerdo(val posicion: Int, val id: Int?)
