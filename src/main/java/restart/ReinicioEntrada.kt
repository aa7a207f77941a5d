package restart

/** One restart in the history that prefs "etv_reinicios" keep ("motivo,momentoMs;..."). */
data class ReinicioEntrada(val motivo: String, val momentoMs: Long) {
    companion object {
        /** Restarts for one reason within this window... */
        private const val VENTANA_MS = 600_000L

        /** ...this many times make a loop. */
        private const val SEGUIDOS = 3

        /** The stored history; entries that can't be read are skipped. */
        fun leer(historial: String?): List<ReinicioEntrada> =
            historial.orEmpty().split(';').mapNotNull { entrada ->
                val motivo = entrada.substringBefore(',', "").trim()
                val ms = entrada.substringAfter(',', "").trim().toLongOrNull()
                if (motivo.isEmpty() || ms == null) null else ReinicioEntrada(motivo, ms)
            }

        /** Whether the app restarted for [motivo] often enough lately to be in a loop. */
        fun esBucle(recientes: List<ReinicioEntrada>, motivo: String, ahora: Long): Boolean =
            recientes.count { it.motivo == motivo && ahora - it.momentoMs in 0L..VENTANA_MS } >= SEGUIDOS
    }
}
