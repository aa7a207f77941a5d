package tunnel

/**
 * El host del directorio central ("host" o "host:puerto"). Quien llama pasa el nombre cifrado
 * del host, que aquí no se descifra: lo da el ajuste `central.host` de esta máquina.
 */
object TunnelHost {

    /** El host con su puerto, si lo lleva; vacío si el ajuste no está puesto. */
    fun host(@Suppress("UNUSED_PARAMETER") cifrado: String): String =
        System.getProperty("central.host").orEmpty().trim()

    /** Solo el nombre del host, sin el puerto. */
    fun nombre(): String = host("").substringBefore(':').lowercase()
}
