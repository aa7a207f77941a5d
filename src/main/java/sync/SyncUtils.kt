package sync

object SyncUtils {
    /**
     * Lee la marca de cortes avisados, `día|clave1,clave2,...`: el día y las claves, en orden.
     * Sin marca, o sin día, devuelve un día vacío y ninguna clave.
     */
    fun parseAvisados(avisados: String?): Pair<String, List<String>> {
        val texto = avisados.orEmpty()
        if (!texto.contains('|')) return "" to emptyList()
        return texto.substringBefore('|') to texto.substringAfter('|').split(',').filter { it.isNotBlank() }
    }
}
