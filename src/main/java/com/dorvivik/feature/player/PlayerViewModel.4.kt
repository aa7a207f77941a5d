package com.dorvivik.feature.player

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import app.backoff.ConnectionKind
import app.diagnostico.ultimoFalloDeConexion
import app.livetv.ViewModelTransferListener
import app.player.AudioRenderersFactory
import app.player.BufferProfile
import app.player.BufferSizes
import app.player.CargadorDataSourceFactory
import app.player.PlayerAnalyticsListener
import app.player.PlayerEventListener
import app.player.PlayerUiState
import app.player.SchemeFilteringDataSourceFactory
import app.player.SilenceSkippingAudioProcessor
import app.player.VlcPlayer
import app.settings2.IndexSelection
import app.settings2.NoSubtitleChoice
import app.telemetry.Telemetry
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.cargador.CortesAbsorbidos
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

@HiltViewModel
class PlayerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient
) : ViewModel() {
    private val _uiState = MutableStateFlow(PlayerUiState())

    // EPISODIO ACTUAL
    private var episodeId: Int = 0
    private var seasonNumber: Int = 0
    private var episodeNumber: Int = 0

    private var msConAudio = 0L
    // Momento (elapsedRealtime) en que llegó la URL; 0 mientras no llegó.
    private var urlEntregadaEnMs = 0L
    private var pulsadoEnMs = 0L
    private var posicionAlEmpezar = 0L

    @Volatile private var pasoDirectoHdmi: Boolean = false
    @Volatile private var cachedBufferProfile: BufferProfile = BufferProfile.ENERGY_SAVE

    private var hasStartedPlaying: Boolean = false

    // Indica si llegó audio decodificado.
    @Volatile private var audioDecodificado = false

    private var medidorDeAudio: SilenceSkippingAudioProcessor? = null

    private var exoPlayer: ExoPlayer? = null
    private var vlcEngine: VlcPlayer? = null

    private var cargador: Cargador? = null
    private var cargadorAvisado = false

    private var tarjetaSalio = false
    private var tarjetaDescartada = false

    private var preguntaAlCatalogo: Job? = null
    private val yaPreguntados = HashSet<String>()

    private val VISTAZO_AL_DNS_MS: Long

    private val bandwidthMeter: DefaultBandwidthMeter by lazy { DefaultBandwidthMeter.Builder(context).build() }

    /**
     * Espera hasta [ms] mirando cada VISTAZO_AL_DNS_MS el último fallo de conexión registrado:
     * devuelve true si es de DNS y tiene dos minutos o menos. Devuelve false si la reproducción
     * arranca antes o se acaba la espera.
     */
    suspend fun esperarMirandoElDns(ms: Long): Boolean {
        var esperadoMs = 0L
        while (esperadoMs < ms) {
            // The wait grows in whole steps, so the total can go past ms by up to one step. A
            // failure already on record is only seen after the first step.
            delay(VISTAZO_AL_DNS_MS)
            esperadoMs += VISTAZO_AL_DNS_MS
            // Si ya arrancó la reproducción, no hace falta seguir mirando.
            if (hasStartedPlaying) return false
            val ahora = System.currentTimeMillis()
            val tipoDeFallo = ultimoFalloDeConexion
                ?.takeIf { ahora - it.second in 0L..120_000L }
                ?.first
            if (tipoDeFallo == ConnectionKind.DNS) return true
        }
        return false
    }

    /**
     * Selección de subtítulos
     */
    fun handleSubtitles() {
        val player = exoPlayer ?: return
        val textTracks = pistasDe(C.TRACK_TYPE_TEXT)

        when (val choice = decidirSubtitulos(textTracks.map(::comoPista))) {
            NoSubtitleChoice -> {
                // Sin subtítulos elegidos: la pista de texto queda apagada.
                player.setTrackSelectionParameters(
                    player.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        .build()
                )
            }
            is IndexSelection -> {
                val (group, trackIndex) = textTracks[choice.index]
                // Forzar la pista de subtítulos elegida
                player.setTrackSelectionParameters(
                    player.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
                        .build()
                )
            }
        }
    }


    /**
     * Inicialización de ExoPlayer (Media3)
     *
     * Configura el tráfico de red y el motor principal de reproducción para este flujo.
     */
    fun initExoPlayer(url: String) {
        armarPlazoDeArranque()

        // The previous player and both watchdogs are stopped before building the new one, so only
        // one ExoPlayer is held at a time.
        releaseExoPlayer()
        cancelBufferingWatchdog()
        cancelarVigilanteDeArranque()

        // Medidor de audio nuevo para cada reproducción
        medidorDeAudio = SilenceSkippingAudioProcessor()
        // Without HDMI passthrough the flag starts true. With passthrough it starts false.
        audioDecodificado = !pasoDirectoHdmi
        msConAudio = 0L
        anotarAudioDelAparato()

        // 1. RENDERIZADORES DE AUDIO
        val renderersFactory = AudioRenderersFactory(context, pasoDirectoHdmi, medidorDeAudio)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        // 2. CLIENTE HTTP Y ESCUCHA DE TRANSFERENCIAS
        val httpDsf = OkHttpDataSource.Factory(okHttpClient)

        // The same listener instance is given to the default data source and to the cargador
        // wrapper.
        val transferListener = ViewModelTransferListener(this, 1)
        val cmcdDataSourceFactory = DefaultDataSource.Factory(context, httpDsf)
            .setTransferListener(transferListener)

        val baseDataSourceFactory: DataSource.Factory = cmcdDataSourceFactory

        // Si hay cargador para esta URL, envuelve la fuente de datos.
        val cargadorUrl = cargadorPara(url)
        val cargadorDsf: DataSource.Factory? =
            cargadorUrl?.let { CargadorDataSourceFactory(cmcdDataSourceFactory, it, url, transferListener) }

        // 3. FLUJO DE GENERACIÓN DE MEDIA
        val interceptingDsf = SchemeFilteringDataSourceFactory(cargadorDsf ?: baseDataSourceFactory)
        val mediaSourceFactory = DefaultMediaSourceFactory(interceptingDsf)

        // 4. CONTROL DE CARGA
        // Con el cargador, buffer fijo y chico; sin él, según el perfil de buffer guardado.
        val dynamicLoadControl: DefaultLoadControl = if (cargadorUrl != null) {
            // Segments are 65,536 bytes. Playback starts with 1.5 s buffered, or 3 s after a
            // rebuffer, and buffering stays between 15 s and 30 s. The byte target starts from 24
            // MiB (25,165,824 bytes).
            DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, 65536))
                .setBufferDurationsMs(15000, 30000, /* bufferForPlaybackMs = */ 1500, /* bufferForPlaybackAfterRebufferMs = */ 3000)
                .setTargetBufferBytes(BufferSizes.bytesFor(24 * 1_048_576, false))
                .setPrioritizeTimeOverSizeThresholds(false)
                .build()
        } else {
            // The profile is read once here, so a change only takes effect when the next player is
            // built.
            val profile = cachedBufferProfile
            val allocator = DefaultAllocator(true, 65536)
            when (profile) {
                // ENERGY_SAVE uses the same minimum and maximum (30 s). PREMIUM keeps 90–120 s and
                // waits for 8 s before starting.
                BufferProfile.ENERGY_SAVE -> DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBufferDurationsMs(30000, 30000, 2500, 5000)
                    .setTargetBufferBytes(BufferSizes.bytesFor(40 * 1_048_576, false))
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .build()
                BufferProfile.BALANCED -> DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBufferDurationsMs(60000, 60000, 5000, 7000)
                    .setTargetBufferBytes(BufferSizes.bytesFor(80 * 1_048_576, false))
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .build()
                BufferProfile.PREMIUM -> DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBufferDurationsMs(90000, 120000, 8000, 12000)
                    .setTargetBufferBytes(BufferSizes.bytesFor(120 * 1_048_576, false))
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .build()
            }
        }

        // 5. ENSAMBLADO PRINCIPAL
        val player = ExoPlayer.Builder(context, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(dynamicLoadControl)
            .setBandwidthMeter(bandwidthMeter)
            .build()
            .apply {
                // Keeps a CPU wake lock while playing, but not a Wi-Fi lock.
                setWakeMode(C.WAKE_MODE_LOCAL)
            }

        setExoPlayer(player)

        // 6. AJUSTES FINOS DE DECODIFICACIÓN
        player.setSeekParameters(SeekParameters.CLOSEST_SYNC)

        player.addAnalyticsListener(PlayerAnalyticsListener(this))
        player.addListener(PlayerEventListener(this, player))

        // 7. PREPARACIÓN DE MEDIO
        val item = MediaItem.fromUri(url)
        player.setMediaItem(item)
        // Posición de partida para esta reproducción
        posicionAlEmpezar = _uiState.value.positionMs.coerceAtLeast(0L)

        // While the dialog is showing there is no seek, no position updates and no startup
        // watchdog.
        if (_uiState.value.showResumeDialog) {
            // Con el diálogo de reanudación a la vista: prepara sin reproducir
            // hasta que el usuario decida
            player.playWhenReady = false
            player.prepare()
        } else {
            // Reproducción normal: posiciona y arranca
            val startPos = _uiState.value.positionMs
            if (startPos > 0) player.seekTo(startPos)
            player.prepare()
            player.play()
            startPositionUpdates()

            // Vigilante del arranque mientras no llegó el primer frame
            if (!hasStartedPlaying) {
                // hasStartedPlaying is not reset here, so a player rebuilt after the first frame
                // runs without the startup watchdog.
                arrancarVigilanteDeArranque(player)
            }
        }
    }



    /**
     * Quita el prefijo "Serie - S01E01 - " y deja el título del episodio; si no queda nada,
     * devuelve el texto original.
     */
    fun limpiarTituloDeEpisodio(crudo: String): String {
        // The pattern is anchored and case-sensitive. For example, "Show - S01E02 - Pilot" becomes
        // "Pilot", but "s01e02" in lowercase is left alone.
        val limpiado = crudo.replace(Pattern.compile("^.*?\\s*-\\s*S\\d+E\\d+\\s*-\\s*").toRegex(), "").trim()
        // "Show - S01E02 - " leaves nothing, so the raw text is returned.
        return limpiado.takeIf { it.isNotBlank() } ?: crudo
    }

    /**
     * Marca como elegida la pista de audio y/o de subtítulos por índice; un índice de
     * subtítulos negativo los deja apagados.
     */
    private fun marcarElegida(audio: Int? = null, subtitulos: Int? = null) {
        // update may run the lambda again on contention, so it must stay free of side effects.
        _uiState.update { state ->
            val audioTracks = if (audio == null) {
                state.audioTracks
            } else {
                // An index outside the list, such as -1, leaves no track selected.
                state.audioTracks.mapIndexed { i, pista -> pista.copy(isSelected = i == audio) }
            }
            val subtitleTracks = if (subtitulos == null) {
                state.subtitleTracks
            } else {
                state.subtitleTracks.mapIndexed { i, pista -> pista.copy(isSelected = i == subtitulos) }
            }
            // subtitlesOff only changes when a subtitle index is given, and a negative index also
            // clears every selection.
            val subtitlesOff = if (subtitulos == null) state.subtitlesOff else subtitulos < 0
            state.copy(audioTracks = audioTracks, subtitleTracks = subtitleTracks, subtitlesOff = subtitlesOff)
        }
    }

    /**
     * Anota, una sola vez por reproducción, cuándo llegó la URL del VOD y la subfase
     * desde el clic hasta ese momento.
     */
    fun marcarUrlEntregada() {
        // Zero means no URL has been recorded yet for this playback.
        if (urlEntregadaEnMs > 0L) return  // manda la primera URL
        urlEntregadaEnMs = SystemClock.elapsedRealtime()
        anotarSubfaseVod("vod_resolver", pulsadoEnMs, urlEntregadaEnMs)
    }

    /**
     * Marca como visto el contenido actual (no en vivo).
     */
    private fun marcarVisto() {
        val state = _uiState.value
        val contentId = state.contentId
        val totalMs = state.durationMs
        if (contentId <= 0 || state.contentType == "live") return

        // Duración real: la de VLC, si no la de ExoPlayer, si no la del estado.
        val dur = (vlcEngine?.getDuration() ?: exoPlayer?.duration ?: totalMs).takeIf { it > 0 }
            ?: totalMs

        // The episode fields are copied before launching, so the IO coroutine writes the episode
        // that was current at call time even if the fields change meanwhile.
        val episodeId = this.episodeId
        val seasonNumber = this.seasonNumber
        val episodeNumber = this.episodeNumber
        viewModelScope.launch(Dispatchers.IO) {
            eventsDao.markAsWatched(
                contentId = state.contentId,
                episodeId = episodeId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                positionMs = dur,
                durationMs = dur,
                watchedAt = System.currentTimeMillis()
            )
        }
    }

    /**
     * Acorta el MIME para un tag de evento: "video/avc" queda en "avc", sin "vnd." y con
     * 12 caracteres como mucho; sin MIME, "desconocido".
     */
    private fun mimeCorto(mime: String?): String =
        mime?.substringAfterLast('/', mime)?.replace("vnd.", "")?.take(12) ?: "desconocido"

    /**
     * Cuando CortesAbsorbidos.tocaAvisar lo pide, deja registro una sola vez de los cortes
     * que el cargador pudo tapar y, fuera de vivo, abre una incidencia automática.
     */
    private fun mirarCortesAbsorbidos() {
        val c = cargador ?: return
        if (!cargadorAvisado && CortesAbsorbidos.tocaAvisar(c.reconexiones, c.msSinDatos)) {
            // The flag is set before the live and content id check, so live content also uses up
            // the single warning without opening an incident.
            cargadorAvisado = true
            val state = _uiState.value
            val tipo = state.contentType
            val contentId = state.contentId
            if (tipo == "live" || contentId <= 0) return

            val (tipoDeAviso, label) = PantallaDeError.contenidoDelReproductor(tipo, contentId, seasonNumber, episodeNumber)
            // Series report the episode id and other types report the content id. A non-positive
            // id is sent as null.
            val idDelContenido = (if (tipo == "series") episodeId else contentId).takeIf { it > 0 }?.toString()

            Log.w("ETV_PLAYER", "Cortes tapados por el cargador (${c.reconexiones} reconexiones, ${c.msSinDatos / 1000} s sin datos): incidencia automática")
            // A telemetry failure must not stop the incident from being opened.
            runCatching {
                Telemetry.logAction("cargador:incidencia:${c.reconexiones}:${c.msSinDatos / 1000}")
            }
            viewModelScope.launch {
                abrirIncidenciaDelCargador(tipoDeAviso, label, state, c, idDelContenido)
            }
        }
    }

    /**
     * En series, cuando la posición entra en los créditos (el último 4 % de la duración,
     * entre 30 s y 150 s; solo con 5 min o más), muestra una vez la tarjeta del siguiente episodio.
     */
    fun mirarCreditos(posMs: Long, durMs: Long) {
        val state = _uiState.value
        if (state.contentType != "series" || state.showAutoplayOverlay || state.autoplayCancelled) return
        if (state.nextEpisode == null || tarjetaSalio || tarjetaDescartada) return

        // Under 5 minutes there is no credits card.
        val inicioCreditos = if (durMs < 300_000L) {
            null
        } else {
            // Credits start 4 % before the end, kept between 30 s and 150 s. For example, 45 min
            // (2,700,000 ms) gives 108,000 ms, so credits start at 2,592,000 ms. 90 min gives
            // 216,000 ms, which is clamped to 150,000 ms.
            durMs - (durMs * 0.04).toLong().coerceIn(30_000L, 150_000L)
        }
        if (inicioCreditos != null && posMs >= inicioCreditos) {
            // Set before showing the card so later position ticks don't show it again.
            tarjetaSalio = true
            mostrarTarjetaSiguiente()
        }
    }

    /**
     * Si la reproducción no arrancó, pregunta una sola vez por contenido (y episodio)
     * si sigue en el catálogo.
     */
    fun mirarSiSigueEnElCatalogo(motivo: String) {
        val state = _uiState.value
        val tipo = state.contentType
        val contentId = state.contentId
        if (tipo == "live" || contentId <= 0) return
        if (hasStartedPlaying) return  // llegó al menos un frame

        val isSeries = tipo == "series"
        val episodio = if (isSeries) episodeId.takeIf { it > 0 } else null
        // The key is type, id and episode, with 0 when there is no episode.
        if (!yaPreguntados.add("$tipo:$contentId:${episodio ?: 0}")) return
        if (preguntaAlCatalogo?.isActive == true) return

        preguntaAlCatalogo = viewModelScope.launch {
            consultarCatalogo(isSeries, state, episodio, motivo)
        }
    }

    /**
     * Muestra la tarjeta del siguiente episodio: oculta los controles, pone el contador
     * en 15 s y arranca la cuenta atrás.
     */
    private fun mostrarTarjetaSiguiente() {
        _uiState.update {
            it.copy(
                controlsVisible = false,
                autoplayCountdownSeconds = 15,
                showAutoplayOverlay = true
            )
        }
        startAutoplayCountdown()
    }
}
