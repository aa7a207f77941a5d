package app.vpn

/**
 * Registro de entradas por canal.
 */
internal object ChannelRegistry {
    val retryRange = 4001..4006

    val entriesByChannel = HashMap<String, CaptureToken>()

    /** Copia de los valores pendientes del canal; vacío si el canal no tiene entrada o valores. */
    fun getEntryValues(canal: String): Set<String> {
        val pending = entriesByChannel[canal]?.pending ?: return emptySet()
        // toSet builds a separate set, so later changes to the entry don't reach the caller.
        return pending.toSet()
    }
}
