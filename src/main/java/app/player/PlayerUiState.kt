/*
 * Holds one immutable snapshot of what the player screen shows: playback state, error and
 * reconnection status, stream URL and position, video size and aspect, catalogue details,
 * next-episode autoplay, the resume dialog and the audio and subtitle tracks. PlayerRetryJob reads
 * the current snapshot after its delay and checks state, exitPlayer and streamUrl before it
 * reopens the stream, passing positionMs to the fallback player.
 */
package app.player

import app.catalog.CatalogItem
import app.vpn.ChannelSource
import app.vpn.ErrorKind
import app.vpn.ImageMode

/**
 * Every field except the last two must be passed explicitly, since only errorCode (null) and
 * temporadaYEpisodioSiguiente (0 to 0) have defaults; being a data class, changing one field means
 * building a new instance, for example with copy.
 */
data class PlayerUiState(
    val state: PlaybackState,
    val errorKind: ErrorKind?,
    val yaNoDisponible: Boolean,
    val faseReconexion: ChannelSource?,
    val reconexionPorCorte: Boolean,
    val proximaComprobacionMs: Long?,
    val noArranca: Boolean,
    val noSePuedeVer: Boolean,
    val title: String,
    val streamUrl: String,
    val contentId: Int,
    val contentType: String,
    val positionMs: Long,
    val durationMs: Long,
    val controlsVisible: Boolean,
    val resolution: String,
    val bitrate: String,
    val usingFallbackPlayer: Boolean,
    val videoAncho: Int,
    val videoAlto: Int,
    val sarNum: Int,
    val sarDen: Int,
    val modoImagen: ImageMode,
    val rating: String,
    val year: String?,
    val genre: String?,
    val plot: String?,
    val cast: String,
    val director: String,
    val logoUrl: String,
    val isContentEnded: Boolean,
    val nextEpisode: CatalogItem?,
    val autoplayCountdown: Int,
    val showAutoplayOverlay: Boolean,
    val avanzando: Boolean,
    val yaEmpezo: Boolean,
    val showResumeDialog: Boolean,
    val resumePositionMs: Long,
    val resumeDurationMs: Long,
    val resumeCompleted: Boolean,
    val resumeWatchedAt: Long,
    val exitPlayer: Boolean,
    val vpnConectada: Boolean,
    val serieTitulo: String,
    val temporada: Int,
    val episodio: Int,
    val tituloEpisodio: String,
    val sinopsisEpisodio: String?,
    val pistasAudio: List<PistaEnPantalla>,
    val pistasSubtitulos: List<PistaEnPantalla>,
    val subtitulosNo: Boolean,
    /** Media3's code of the error on screen, if the engine gave one. */
    val errorCode: Int? = null,
    /** The next episode's season and number, as the catalogue's episodes give them. */
    val temporadaYEpisodioSiguiente: Pair<Int, Int> = 0 to 0,
)

