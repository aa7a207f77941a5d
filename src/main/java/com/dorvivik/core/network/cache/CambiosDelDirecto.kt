package com.dorvivik.core.network.cache

/**
 * Cálculo de cambios del proveedor en los canales en directo.
 *
 * Sin mutaciones: recibe las fotos (caché + servidos por el proveedor) y
 * devuelve una descripción de la diferencia.
 */
object CambiosDelDirecto {

    /**
     * Only these five fields count as a change; a channel differing in any other field is not
     * saved again.
     */
    private fun igual(a: LiveStreamEntity, b: LiveStreamEntity): Boolean =
        a.name == b.name &&
            a.streamIcon == b.streamIcon &&
            a.categoryId == b.categoryId &&
            a.epgChannelId == b.epgChannelId &&
            a.num == b.num

    /**
     * Qué guardar y qué borrar para que el caché refleje lo servido ahora.
     * - A guardar: canales que no estaban o en los que cambió algo.
     * - A borrar: canales que ya no existen en el servidor.
     */
    fun canales(
        guardados: List<LiveStreamEntity>,
        servidos: List<LiveStreamEntity>
    ): Pair<List<LiveStreamEntity>, List<Int>> {
        val cacheados = guardados.associateBy { it.streamId }
        // If the provider serves a streamId more than once, only the last entry is kept, so one
        // save per channel.
        val servidosPorId = servidos.associateBy { it.streamId }
        val aGuardar = servidosPorId.values.filter { nuevo ->
            val viejo = cacheados[nuevo.streamId]
            viejo == null || !igual(viejo, nuevo)
        }
        // Ids are taken from the cache, so channels missing from the served list are deleted.
        val aBorrar = cacheados.keys.filter { it !in servidosPorId }
        return aGuardar to aBorrar
    }

    /**
     * true si las categorías nuevas, una por clave, son las mismas que las
     * guardadas, sin importar el orden.
     */
    fun categoriasIguales(
        guardadas: List<Triple<String, String, Int>>,
        nuevas: List<Triple<String, String, Int>>
    ): Boolean = guardadas.toSet() == nuevas.associateBy { it.first }.values.toSet()
}
