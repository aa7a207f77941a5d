package com.dorvivik.feature.player

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import dagger.hilt.android.lifecycle.HiltViewModel
import diagnostico.FailureText
import java.time.Instant
import java.util.HashSet
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.player.AudioTrackItem
import player.EleccionExo
import player.EleccionVlc
import player.PlayerUiState
import app.player.VlcPlayer
import rules.ExclusionRules
import app.settings2.SubtitleTrack
import app.settings2.TrackSelector
import app.telemetry.Categories
import app.telemetry.ChannelTracker
import app.telemetry.Telemetry
import app.vpn.BackoffPolicy
import app.vpn.RepeatCounter
import app.vpn.VideoMimeTypes

@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val channelTally: ChannelTracker,
) : ViewModel() {

    val _uiState = MutableStateFlow(PlayerUiState())

    private val motor = BackoffPolicy()

    private var audioDelTitulo: SubtitleTrack? = null

    var cargador: Cargador? = null

    private var cargadorPrecargado = false

    var episodeId = 0

    private var episodeNumber = 0

    private var esperaClienteMs = 0L

    private var etiquetaEnVlcPendiente: String? = null

    var exoPlayer: ExoPlayer? = null

    private var pistaEnVlcPendiente: Int? = null

    var pistasListasEnMs = 0L

    var reaperturaDesdeMs: Long? = null

    var seasonNumber = 0

    var ultimoFormatoConocido: Format? = null

    @Volatile private var ultimoFallo: ErrorDelAviso? = null

    var vlcEngine: VlcPlayer? = null

    @Volatile var ajusteAudio: String? = null

    private val subfasesEmitidas = HashSet<String>()

    private var ultimoSaltoAnotadoMs = 0L

    /**
     * Sólo en VOD: reporta a telemetría el buffer inicial (desde que las pistas están listas,
     * descontando la espera del cliente) y la propia espera del cliente. Cada subfase se
     * emite una sola vez.
     */
    fun anotarBufferInicial() {
        if (!esVod()) return
        val ahora = SystemClock.elapsedRealtime()
        val pistasListas = pistasListasEnMs
        if (pistasListas > 0L) {
            val total = ahora - pistasListas
            // Buffer time is the time since tracks were ready, minus the client wait, clamped to
            // the range 0..total. For example, tracks ready at 1000 and now 4000 gives a total of
            // 3000; a wait of 500 gives 2500, and a wait of 3500 gives 0.
            val buffer = (total - esperaClienteMs).coerceIn(0L, total)
            // HashSet.add is true only the first time, so each subphase is reported once per set.
            if (subfasesEmitidas.add("buffer_inicial")) {
                runCatching { Telemetry.logContentTiming("buffer_inicial", Categories.normalizeCategory(_uiState.value.contentType), cidActual(), buffer) }
            }
        }
        // This is emitted even when the track-ready time is still 0. buffer_inicial is not added
        // to the set in that case, so a later call can still report it.
        if (subfasesEmitidas.add("espera_cliente")) {
            runCatching { Telemetry.logContentTiming("espera_cliente", Categories.normalizeCategory(_uiState.value.contentType), cidActual(), esperaClienteMs) }
        }
    }

    /**
     * Cuenta un corte del título (no en directo); cuando el contador de repeticiones lo da por
     * intermitente, se manda una incidencia automática al panel.
     */
    private fun anotarCorte() {
        val estado = _uiState.value
        val tipoContenido = estado.contentType
        var id = estado.contentId
        if (tipoContenido != "live" && id > 0) {
            val (tipo, clave) = PantallaDeError.contenidoDelReproductor(tipoContenido, id, seasonNumber, episodeNumber)
            // registrar is true only when the counter treats the cuts as intermittent. Before
            // that, cuts are only counted.
            if (RepeatCounter.registrar(clave, ExclusionRules.now())) {
                val veces = RepeatCounter.veces(clave)
                Log.w("ETV_PLAYER", "Cortes intermitentes en este t\u00edtulo ($veces hoy): incidencia autom\u00e1tica al panel")
                // The repeat key was built from the series id. For series, the incident carries
                // the episode id instead, and it becomes null when episodeId is 0.
                if (tipoContenido == "series") id = episodeId
                val idContenido = id.takeIf { it > 0 }?.toString()
                viewModelScope.launch { enviarIncidenciaDeCorte(tipo, clave, estado, veces, idContenido) }
            }
        }
    }

    /** Guarda el último fallo para el aviso y lo reporta a telemetría. */
    private fun anotarFalloReproduccion(
        motor: String,
        familia: String,
        httpCode: Int? = null,
        excepcion: String? = null,
        codigoMedia3: Int? = null,
        posicionMs: Long? = null,
    ) {
        // Reporting errors are swallowed so they never reach playback. If something throws early,
        // ultimoFallo keeps its previous value.
        runCatching {
            val format = exoPlayer?.videoFormat ?: ultimoFormatoConocido
            val estado = _uiState.value
            // Un canal en directo que falla se apunta también en el contador de canales.
            if (estado.contentType == "live" && estado.contentId > 0) {
                channelTally.marcarFallo(estado.contentId)
            }
            val categoria = Categories.normalizeCategory(estado.contentType)
            val tipo = FailureText.etiquetaDelFallo(familia, excepcion, codigoMedia3)
            // VLC video info is read only for libvlc failures. When present, it takes priority
            // over the ExoPlayer format for codec and resolution.
            val vlc = if (motor == "libvlc") vlcEngine?.getVideoInfo() else null
            val codigo = codigoMedia3?.let(PlaybackException::getErrorCodeName)
            val usandoRespaldo = estado.usingFallbackPlayer
            val contenedor = format?.containerMimeType ?: VideoMimeTypes.mimeTypeForUrl(estado.streamUrl)
            val codec = vlc?.codec ?: format?.sampleMimeType
            val resolucion = vlc?.resolution ?: format?.let { "${it.width}x${it.height}" }
            ultimoFallo = ErrorDelAviso(
                tipo = familia,
                codigoMedia3 = codigo,
                httpCode = httpCode,
                motor = motor,
                usingFallbackPlayer = usandoRespaldo,
                descripcion = listOfNotNull(contenedor, codec, resolucion).joinToString(" · "),
                posicionMs = posicionMs ?: estado.positionMs,
                desdeMs = desdeQuePulso(),
                ts = Instant.now().toString(),
                causa = excepcion,
            )
            Telemetry.reportPlaybackFail(
                motor = motor,
                tipo = tipo,
                codec = codec,
                resolucion = resolucion,
                contenedor = contenedor,
                categoria = categoria,
                desdeMs = desdeQuePulso(),
                httpCode = httpCode,
                cid = cidActual(),
                posicionMs = posicionMs ?: estado.positionMs,
            )
        }
    }

    /** Reporta el arranque con el códec y la resolución del formato de vídeo de ExoPlayer. */
    fun anotarInicioReproduccion(player: ExoPlayer) {
        runCatching {
            val format = player.videoFormat
            // Se guarda el formato: [anotarFalloReproduccion] lo usa si el player ya no lo tiene.
            if (format != null) ultimoFormatoConocido = format
            Telemetry.reportPlaybackStart(
                motor = "exoplayer",
                codec = format?.sampleMimeType,
                resolucion = format?.let { "${it.width}x${it.height}" },
                contenedor = format?.containerMimeType,
                categoria = Categories.normalizeCategory(_uiState.value.contentType),
                cid = cidActual(),
            )
            anotarPrimerFotograma()
        }
    }

    /** Igual que [anotarInicioReproduccion] pero leyendo el stream real desde libVLC. */
    private fun anotarInicioReproduccionVlc() {
        runCatching {
            val vlc = vlcEngine?.getVideoInfo()
            Telemetry.reportPlaybackStart(
                motor = "libvlc",
                codec = vlc?.codec,
                resolucion = vlc?.resolution,
                contenedor = VideoMimeTypes.mimeTypeForUrl(_uiState.value.streamUrl),
                categoria = Categories.normalizeCategory(_uiState.value.contentType),
                cid = cidActual(),
            )
            anotarPrimerFotograma()
        }
    }

    /** Se anota una sola vez por sesión del player. */
    private var primerFotogramaReportado = false

    /** Tiempo desde la pulsación hasta el primer fotograma, sea ExoPlayer o VLC quien lo pinte. */
    private fun anotarPrimerFotograma() {
        if (primerFotogramaReportado) return
        // Without a press time nothing is marked, so a later frame can still be reported.
        val desde = desdeQuePulso() ?: return
        // The flag is set before telemetry runs, so a failing report is not retried on the next
        // frame.
        primerFotogramaReportado = true
        runCatching { Telemetry.logPhaseTime("primer_fotograma", desde) }
        // The action has the form "cargador:arranque:<ms>:precargada" or "...:nueva".
        if (cargador != null) runCatching { Telemetry.accion("cargador:arranque:$desde:${if (cargadorPrecargado) "precargada" else "nueva"}") }
    }

    /** Tras una reapertura, anota cuánto tardó en volver la imagen y limpia el estado de reconexión. */
    fun anotarRecuperacion() {
        val desde = reaperturaDesdeMs ?: return
        // Cleared first so each reopen logs its recovery once.
        reaperturaDesdeMs = null
        val tardo = SystemClock.elapsedRealtime() - desde
        Log.i("ETV_PLAYER", "Vuelve la imagen tras ${motor.attempts} intentos y ${tardo}ms")
        runCatching {
            val categoria = Categories.normalizeCategory(_uiState.value.contentType)
            Telemetry.reportRecovery(motor.attempts, tardo, categoria)
        }
        _uiState.update { it.copy(errorMessage = null, reconnectMessage = null, isReconnecting = false) }
    }

    /** Anota un salto de ±10 s, como mucho uno cada 5 segundos. */
    private fun anotarSalto(adelante: Boolean) {
        val ahora = SystemClock.elapsedRealtime()
        // Skips within a 5000 ms window. For example, skips at 10000 and 13000 log once, and one
        // at 15000 logs again.
        if (ahora - ultimoSaltoAnotadoMs < 5000L) return
        ultimoSaltoAnotadoMs = ahora
        runCatching { Telemetry.accion(if (adelante) "player:salto:+10" else "player:salto:-10") }
    }

    /** Sólo en VOD: reporta una subfase de la carga una vez por título. */
    fun anotarSubfaseVod(fase: String, desdeMs: Long, hastaMs: Long) {
        // A time of 0 counts as unset. A phase name already in the set is ignored, including
        // buffer_inicial and espera_cliente.
        if (esVod() && desdeMs > 0L && hastaMs > 0L && subfasesEmitidas.add(fase)) {
            runCatching { Telemetry.logContentTiming(fase, Categories.normalizeCategory(_uiState.value.contentType), cidActual(), hastaMs - desdeMs) }
        }
    }

    /**
     * Elige la pista de audio en ExoPlayer: la del título si está entre las pistas, si no la
     * que indique el ajuste de audio. Si esa pista no es reproducible se busca otra reproducible
     * del mismo idioma (sólo cuando no hay pista del título); si no la hay, se pasa a VLC.
     */
    fun aplicarAudio() {
        val player = exoPlayer ?: return
        // Audio choice here applies only while ExoPlayer is the active engine.
        if (vlcEngine != null || _uiState.value.usingFallbackPlayer) return
        val grupos = pistasDe(C.TRACK_TYPE_AUDIO)
        if (grupos.isEmpty()) return
        val all = grupos.map(::comoPista)
        val destacada = audioDelTitulo
        // indexOfFirst gives -1 when there is no match; this turns it into null so the audio
        // setting decides.
        val posDestacada = destacada?.let { d -> all.indexOfFirst { esLaMisma(it, d) }.takeIf { it >= 0 } }
        val indice = posDestacada ?: TrackSelector.findSpanishTrackIndex(ajusteAudio, all)
        // Reproducibilidad según el `isTrackSupported` del grupo, en paralelo a `all`.
        val items = grupos.mapIndexed { i, (grupo, trackIndex) ->
            AudioTrackItem(all[i], grupo.isTrackSupported(trackIndex, false))
        }
        // Con pista del título no se busca alternativa por idioma.
        val blindado = destacada != null
        val eleccion = if (items.isEmpty()) {
            EleccionExo(null)
        } else {
            // A null index becomes 0 only to test playability. If that track plays, EleccionExo
            // still gets the null index, so no override is set and ExoPlayer keeps its own audio
            // choice.
            val pos = (indice ?: 0).coerceIn(0, items.lastIndex)
            if (items[pos].reproducible) {
                EleccionExo(indice)
            } else {
                var alternativa: Int? = null
                if (!blindado) {
                    val elegida = items[pos].track
                    alternativa = items.indices.firstOrNull { i ->
                        if (i == pos || !items[i].reproducible) {
                            false
                        } else {
                            val otra = items[i].track
                            val otraEsEspanol = TrackSelector.isSpanishTrack(otra)
                            val elegidaEsEspanol = TrackSelector.isSpanishTrack(elegida)
                            // The fallback must share the language family of the chosen track. Two
                            // Spanish tracks always match, and a Spanish and a non-Spanish track
                            // never do. Otherwise the first two lowercased letters are compared,
                            // so "en" matches "eng"; a track with no language never matches.
                            if (!otraEsEspanol && !elegidaEsEspanol) {
                                val idiomaOtra = otra.language?.lowercase()?.take(2)
                                val idiomaElegida = elegida.language?.lowercase()?.take(2)
                                idiomaOtra != null && idiomaOtra == idiomaElegida
                            } else {
                                otraEsEspanol && elegidaEsEspanol
                            }
                        }
                    }
                }
                // With no playable alternative, the audio goes to VLC using the clamped position,
                // not the raw index.
                if (alternativa != null) EleccionExo(alternativa) else EleccionVlc(pos)
            }
        }
        when (eleccion) {
            is EleccionVlc -> {
                // items runs parallel to grupos, so the same index finds the group and track.
                val (grupoF, trackIndexF) = grupos[eleccion.pista]
                val format = grupoF.getTrackFormat(trackIndexF)
                // The index and label are kept so VLC can select the same track after the switch.
                pistaEnVlcPendiente = eleccion.pista
                etiquetaEnVlcPendiente = format.label
                pasarAVlcPorAudio("audio_no_reproducible:${mimeCorto(format.sampleMimeType)}")
                return
            }
            is EleccionExo -> {
                val pistaElegida = eleccion.indice
                if (pistaElegida != null) {
                    val (grupo, trackIndex) = grupos[pistaElegida]
                    // setOverrideForType replaces any earlier audio override rather than adding to
                    // it.
                    val override = TrackSelectionOverride(grupo.mediaTrackGroup, trackIndex)
                    val parametros = player.trackSelectionParameters.buildUpon()
                        .setOverrideForType(override).build()
                    // Assigned only when changed, so an identical selection is not reapplied to
                    // the player.
                    if (parametros != player.trackSelectionParameters) player.trackSelectionParameters = parametros
                }
            }
        }
    }

}
