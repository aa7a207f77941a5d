package app.livetv

import app.vpn.ChannelSource
import app.vpn.ErrorKind
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso

/** All the live-TV screen's state, snapshotted into one record. */
data class LiveTvUiState(
    val proximaComprobacionMs: Long?,
    val categoriaProtegida: Boolean,
    val pidiendoPin: Boolean,
    val loading: Boolean,
    val nav: EstadoDelDirecto,
    val categorias: List<CategoriaDelDirecto>,
    val canales: List<UpstreamLiveStream>,
    val programas: Map<String, List<EpgProgram>>,
    val respaldo: Map<Int, List<EpgProgram>>,
    val currentChannel: UpstreamLiveStream?,
    val isBuffering: Boolean,
    val arranqueDesdeMs: Long?,
    val isReconnecting: Boolean,
    val playerErrorKind: ErrorKind?,
    val errorElegido: Int,
    val avisar: ObjetivoDeAviso?,
    val faseReconexion: ChannelSource?,
    val servicioSinRespuesta: Boolean,
    val catalogError: AvisoDeLista?,
) {
    /** El horario a mostrar frente a un canal dado. Preferimos la
     *  guía completa (EPG por `epg_channel_id`) si el respaldo por
     *  `stream_id` viene vacío o si la guía aún tiene algún programa
     *  sin terminar; si no, se usa el respaldo.
     */
    fun resolveSchedule(stream: UpstreamLiveStream?): List<EpgProgram> {
        // A blank or missing epg_channel_id does no lookup and leaves the full guide empty; a null
        // stream gives an empty list here and below.
        val completo = stream?.epgChannelId
            ?.takeIf { it.isNotBlank() }
            ?.let { programas[it] }
            .orEmpty()
        val respaldo = stream?.streamId?.let { respaldo[it] }.orEmpty()
        // With no fallback entries, the full guide is returned as is, even when empty.
        val elegidos = respaldo.takeUnless { it.isEmpty() } ?: return completo

        // Epoch seconds, so `fin` is compared in seconds: 1_700_000_000_123 ms becomes
        // 1_700_000_000.
        val ahora = System.currentTimeMillis() / 1_000
        // A guide whose programs have all ended yields to the non-empty fallback.
        val completoVive = completo.isNotEmpty() && completo.any { it.fin > ahora }
        return if (completoVive) completo else elegidos
    }
}
