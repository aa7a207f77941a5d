package tunnel

/**
 * Las marcas de esta compilación: agente de usuario del proveedor, número de marca y etiqueta.
 * El código las guarda ocultas; aquí no se descifran, así que no hay ninguna.
 */
object BuildTag {

    /** Agente de usuario para el proveedor; sin él las peticiones salen tal cual. */
    val userAgent: String? = null

    /** Número de marca de esta compilación. */
    val NUMERO_DE_MARCA: String? = null

    /** Forma del número de marca; el primer grupo es la marca. */
    val PATRON_MARCA = Regex("(\\d+)")

    fun esMarcaValida(marca: String): Boolean = marca.isNotBlank()
}
