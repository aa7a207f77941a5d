package com.dorvivik.feature.player

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.dorvivik.core.model.UpstreamEpisode
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.cargador.Cargadores
import com.dorvivik.core.network.cargador.TelemetriaDelCargador
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import playback.PlaybackTask
import player.PlayerTask
import player.PlayerUiState
import player.TitleSubtitles
import player.TitleSubtitlesOff
import player.TitleSubtitlesTrack
import player.TrackLabels
import app.player.VlcPlayer
import app.telemetry.Categories
import app.telemetry.ContentKeyHasher
import app.telemetry.Telemetry
import app.settings2.IndexSelection
import app.settings2.NoSubtitleChoice
import app.settings2.Selection
import app.player.TrackItem
import app.settings2.TrackSelector
import watchdog.StartWatchdogTask

@HiltViewModel
class PlayerViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val upstreamRepository: UpstreamRepository,
    private val cargadores: Cargadores,
) : ViewModel() {

    private var audioDelTitulo: TrackItem? = null
    private var bufferingWatchdogJob: Job? = null
    var cargador: Cargador? = null
    private var cargadorAjustado = false
    private var cargadorAvisado = false
    private var cargadorPrecargado = false
    private var cargadorUrl: String? = null
    private var colchonTick = 0
    var dialogoDesdeMs = 0L
    var episodeId: Int = 0
    private var esperaClienteMs = 0L
    private var etiquetaEnVlcPendiente: String? = null
    var hasStartedPlaying = false
    private var pistaEnVlcPendiente: Int? = null
    var plazoDeArranque: Job? = null
    private var pulsadoEnMs = 0L
    private var subtitulosDelTitulo: TitleSubtitles? = null
    private var vigilanteDeArranqueJob: Job? = null
    private var vigilanteDeVlcJob: Job? = null
    var vlcEngine: VlcPlayer? = null

    val _uiState = MutableStateFlow(PlayerUiState())

    @Volatile
    var ajusteAudio: String? = null

    @Volatile
    var ajusteSubtitulos: String? = null

    private val bandwidthMeter by lazy { DefaultBandwidthMeter.getSingletonInstance(context) }

    /**
     * Audio is chosen in this order: the pending index or label, then the title's own audio by
     * exact label, then the global ajusteAudio through TrackSelector. Subtitles follow, then the
     * result is published.
     */
    private fun aplicarPistasVlc() {
        val vlcEngine = vlcEngine ?: return
        val audios = vlcEngine.audioTracks()
        val pistasAudio = audios.map { TrackItem(label = it.second) }
        val audioDelTitulo = audioDelTitulo
        var elegida: Int? = pistaEnVlcPendiente
        // The pending choice is cleared before use, so it applies to one call only, even if it
        // fails to match.
        pistaEnVlcPendiente = null
        if (elegida != null) {
            val etiquetaEnVlcPendiente = etiquetaEnVlcPendiente
            val nombres = audios.map { it.second }
            if (nombres.isEmpty()) {
                elegida = null
            } else {
                // Primero se busca por la etiqueta pendiente; si no aparece, vale el índice si cabe
                val buscada = etiquetaEnVlcPendiente?.trim()?.lowercase(Locale.ROOT)
                // A case-insensitive substring match, where the first hit wins. For example, a
                // pending label "eng" matches "English 5.1". A hit here overrides the pending
                // index.
                val porEtiqueta = if (!buscada.isNullOrEmpty()) {
                    nombres.indexOfFirst { it.lowercase(Locale.ROOT).contains(buscada, false) }
                } else {
                    -1
                }
                if (porEtiqueta >= 0) {
                    elegida = porEtiqueta
                } else if (elegida < 0 || elegida >= nombres.size) {
                    elegida = null
                }
            }
        }
        if (elegida == null) {
            elegida = if (audioDelTitulo != null) {
                val indice = pistasAudio.indexOfFirst { it.label == audioDelTitulo.label }
                if (indice < 0) null else indice
            } else {
                null
            }
            if (elegida == null) {
                elegida = TrackSelector.pickAudio(ajusteAudio, pistasAudio)
            }
        }
        if (elegida != null) {
            // The pair's first value is the engine's own track id. The list index only locates the
            // pair.
            vlcEngine.setAudioTrack(audios[elegida].first)
        }
        val subtitulos = vlcEngine.subtitleTracks()
        val pistasSubtitulos = subtitulos.map {
            val etiqueta = it.second
            TrackItem(null, etiqueta, TrackLabels.isForced(etiqueta, false))
        }
        when (val decision = decidirSubtitulos(pistasSubtitulos)) {
            is IndexSelection -> vlcEngine.setSubtitleTrack(subtitulos[decision.index].first)
            // Subtitles are switched off only when the title has its own setting. Otherwise the
            // engine's current subtitle track is left alone.
            NoSubtitleChoice -> if (subtitulosDelTitulo != null) {
                vlcEngine.setSubtitleTrack(-1)
            }
        }
        publicarPistasVlc()
    }

    private fun armarPlazoDeArranque() {
        // Any earlier deadline is cancelled first, so at most one runs. None is armed once
        // playback has started.
        plazoDeArranque?.cancel(null)
        if (hasStartedPlaying) {
            return
        }
        plazoDeArranque = viewModelScope.launch(block = PlaybackTask(this, null, 6))
    }

    fun arrancarVigilanteDeArranque(player: ExoPlayer) {
        val vigilanteDeArranqueJob = vigilanteDeArranqueJob
        // Does nothing while a watchdog is still active, so repeated calls do not stack.
        if (vigilanteDeArranqueJob != null && vigilanteDeArranqueJob.isActive) {
            return
        }
        Log.w("ETV_PLAYER", "Vigilante de arranque en marcha")
        this.vigilanteDeArranqueJob = viewModelScope.launch(block = StartWatchdogTask(this, player, null))
    }

    private fun arrancarVigilanteDeVlc() {
        vigilanteDeVlcJob?.cancel(null)
        vigilanteDeVlcJob = viewModelScope.launch(block = PlayerTask(this, null, 8))
    }

    fun cancelBufferingWatchdog() {
        bufferingWatchdogJob?.cancel(null)
        bufferingWatchdogJob = null
    }

    fun cancelarVigilanteDeArranque() {
        vigilanteDeArranqueJob?.cancel(null)
        vigilanteDeArranqueJob = null
    }

    private fun cancelarVigilanteDeVlc() {
        vigilanteDeVlcJob?.cancel(null)
        vigilanteDeVlcJob = null
    }

    fun cargadorEnMarcha(pos: Long, dur: Long, leidoHastaMs: Long = pos) {
        val cargador = cargador
        if (cargador != null) {
            val total = cargador.total
            if (total != null && dur > 0L) {
                // Traslada la posición de reproducción a bytes del total
                cargador.marcarReproduccion((total.toDouble() * pos / dur).toLong())
                cargador.anotarPunto(leidoHastaMs)
                // The loader is adjusted to the duration only once per loader. cargadorPara resets
                // the flag when a new loader is created.
                if (!cargadorAjustado) {
                    cargadorAjustado = true
                    val cargadorUrl = cargadorUrl
                    if (cargadorUrl != null) {
                        cargadores.ajustar(cargadorUrl, dur)
                    }
                }
            }
            // Buffer telemetry and the absorbed-cuts check run once every 60 calls, not on every
            // tick.
            if (++colchonTick >= 60) {
                colchonTick = 0
                runCatching {
                    Telemetry.logAction(TelemetriaDelCargador.colchon(cargador))
                }
                mirarCortesAbsorbidos()
            }
        }
    }

    private fun cargadorPara(url: String): Cargador? {
        val value = _uiState.value
        // Live streams never get a loader, so this returns null for them.
        if (value.streamType != "vod" && value.streamType != "series") {
            return null
        }
        // The same URL reuses the open loader. Any other URL closes it before a new one is
        // created.
        if (cargadorUrl == url) {
            val cargador = cargador
            if (cargador != null) {
                return cargador
            }
        }
        cerrarCargador()
        cargadorPrecargado = cargadores.estaPrecargada(url)
        val longitud = value.expectedLength
        // A non-positive expected length is passed as null, meaning the length is unknown.
        val cargador = cargadores.paraReproducir(url, if (longitud > 0L) longitud else null)
        this.cargador = cargador
        cargadorUrl = url
        cargadorAjustado = false
        cargadorAvisado = false
        runCatching {
            val origen = if (cargadorPrecargado) "precargada" else "nueva"
            val modo = cargador?.ventana?.modo ?: "DIRECTO"
            Telemetry.logAction("cargador:empieza:$origen:$modo")
        }
        return cargador
    }

    fun cargarEpisodioYSiguiente(series: SeriesCacheEntity) {
        viewModelScope.launch(Dispatchers.IO, block = a9.k1_2(this, series, null, 11))
    }

    private fun cerrarCargador() {
        val cargador = cargador
        if (cargador != null) {
            val cargadorUrl = cargadorUrl
            runCatching {
                Telemetry.logAction(TelemetriaDelCargador.resumen(cargador))
            }
            mirarCortesAbsorbidos()
            // Fields are cleared before the loader is handed back. The point is recorded before
            // the release, while the loader is still held.
            this.cargador = null
            this.cargadorUrl = null
            if (cargadorUrl != null) {
                cargadores.recordarPunto(cargadorUrl, cargador)
            }
            if (cargadorUrl != null) {
                cargadores.soltar(cargadorUrl)
            }
        }
    }

    private fun cerrarEsperaDelCliente() {
        // A zero value means no dialog is open, so repeated calls add nothing.
        if (dialogoDesdeMs <= 0L) {
            return
        }
        // The time is clamped at zero so a negative difference never lowers the total.
        esperaClienteMs += (SystemClock.elapsedRealtime() - dialogoDesdeMs).coerceAtLeast(0L)
        dialogoDesdeMs = 0L
    }

    /**
     * Returns null when building the key throws.
     */
    private fun cidActual(): String? = runCatching {
        val value = _uiState.value
        ContentKeyHasher.key(value.streamId, episodeId, Categories.of(value.streamType))
    }.getOrNull()

    private fun comoPista(par: Pair<Tracks.Group, Int>): TrackItem {
        val trackFormat = par.first.getTrackFormat(par.second)
        return TrackItem(
            trackFormat.language,
            trackFormat.label,
            (trackFormat.selectionFlags and C.SELECTION_FLAG_FORCED) != 0,
        )
    }

    /**
     * The title's own subtitle setting overrides the global ajusteSubtitulos. If the title's track
     * is not present, "no" is decided instead.
     */
    private fun decidirSubtitulos(pistas: List<TrackItem>): Selection {
        val subtitulosDelTitulo = subtitulosDelTitulo
            ?: return TrackSelector.decideSubtitles(ajusteSubtitulos, pistas)
        return when (subtitulosDelTitulo) {
            TitleSubtitlesOff -> TrackSelector.decideSubtitles("no", pistas)
            is TitleSubtitlesTrack -> {
                val indice = pistas.indexOfFirst { esLaMisma(it, subtitulosDelTitulo.track) }
                if (indice >= 0) IndexSelection(indice) else TrackSelector.decideSubtitles("no", pistas)
            }
        }
    }

    /**
     * Returns null when no press has been recorded.
     */
    private fun desdeQuePulso(): Long? {
        if (pulsadoEnMs > 0L) {
            return SystemClock.elapsedRealtime() - pulsadoEnMs
        }
        return null
    }

    /** Comprueba que el proveedor responde por el título; cualquier fallo cuenta como no. */
    suspend fun elTituloContesta(st: PlayerUiState): Boolean = runCatching {
        val id = st.streamId
        // A non-positive id answers false without a network call. Only whether the call throws
        // matters, and its result is discarded.
        if (id > 0) {
            if (st.streamType == "series") {
                upstreamRepository.getSeriesInfo(id)
            } else {
                upstreamRepository.getVodInfo(id)
            }
            true
        } else {
            false
        }
    }.getOrDefault(false)

    fun episodiosDe(series: SeriesCacheEntity): Map<String, List<UpstreamEpisode>> {
        // A null JSON value, a parse failure or a null parse result all yield an empty map.
        val episodesJson = series.episodesJson ?: return emptyMap()
        val type: Type = object : TypeToken<Map<String, List<UpstreamEpisode>>>() {}.type
        val map = runCatching {
            Gson().fromJson<Map<String, List<UpstreamEpisode>>?>(episodesJson, type)
        }.getOrNull()
        return map ?: emptyMap()
    }

    private fun esLaMisma(una: TrackItem, otra: TrackItem): Boolean =
        una.language == otra.language && una.label == otra.label && una.forced == otra.forced

    /**
     * Any type other than "live" counts as on demand, including unknown types.
     */
    private fun esVod(): Boolean = _uiState.value.streamType != "live"
}
