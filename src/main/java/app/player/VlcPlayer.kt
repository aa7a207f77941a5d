package app.player

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.system.Os
import android.util.Log
import android.view.SurfaceView
import app.vpn.VideoSizeNotifier
import com.dorvivik.core.network.cargador.ServidorLocal
import tunnel.BuildTag
import tunnel.TunnelMonitor
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

/** Reproductor de vídeo sobre libVLC. */
class VlcPlayer(
    val context: Context,
    val onReady: () -> Unit,
    val onBuffering: () -> Unit,
    val onEnded: () -> Unit,
    val onError: () -> Unit,
    val onVideoSize: (width: Int, height: Int, sarNum: Int, sarDen: Int) -> Unit,
) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var libVlc: LibVLC? = null
    @JvmField var mediaPlayer: MediaPlayer? = null
    var job: Job? = null
    var url: String? = null

    // Avisar del tamaño real del vídeo para ajustar la superficie.
    val videoSizeTracker = VideoSizeNotifier { width, height -> onVideoSize(width, height, sarNum, sarDen) }

    // Relación de aspecto del píxel que libVLC anunció con el último tamaño.
    var sarNum = 1
    var sarDen = 1
    var softwareDecoding = false

    // Posición guardada para retomarla al reabrir el media tras un corte.
    // null = reproducción normal. [knownLength] es la duración de respaldo
    // cuando el media no reporta la suya.
    @Volatile var pendingSeek: Long? = null
    var knownLength = 0L

    // true si el media abierto se sirve desde el servidor local.
    @Volatile var isLocal = false

    /** Códec y resolución del stream en curso; null si aún no hay datos. */
    fun getVideoInfo(): FormatoDeVideo? = runCatching {
        // With no current video track the result is null. Any exception from libVLC also yields
        // null.
        val videoTrack = mediaPlayer?.currentVideoTrack ?: return@runCatching null
        val codec = videoTrack.originalCodec?.takeUnless { it.isBlank() }
            ?: videoTrack.codec?.takeUnless { it.isBlank() }
        val resolution = if (videoTrack.width > 0 && videoTrack.height > 0) {
            "${videoTrack.width}x${videoTrack.height}"
        } else null
        if (codec == null && resolution == null) null
        else FormatoDeVideo(codec, resolution)
    }.getOrNull()

    /**
     * While a reopen is pending, the saved resume point is reported instead of the player's time,
     * so the position does not jump during a cut.
     */
    fun getPosition(): Long = pendingSeek ?: (mediaPlayer?.time ?: 0L)
    /**
     * A length of zero or less counts as unknown, and the fallback is knownLength, which starts at
     * 0.
     */
    fun getDuration(): Long = mediaPlayer?.length?.takeIf { it > 0L } ?: knownLength

    /** Pistas de audio embebidas (id, nombre). */
    fun getAudioTracks(): List<Pair<Int, String>> = runCatching {
        (mediaPlayer?.audioTracks ?: emptyArray())
            .filter { it.id >= 0 }
            .map { it.id to (it.name ?: "") }
    }.getOrDefault(emptyList())

    /** Pistas de subtítulos embebidos (id, nombre). */
    fun getSubtitleTracks(): List<Pair<Int, String>> = runCatching {
        (mediaPlayer?.spuTracks ?: emptyArray())
            .filter { it.id >= 0 }
            .map { it.id to (it.name ?: "") }
    }.getOrDefault(emptyList())

    fun setAudioTrack(trackId: Int) {
        runCatching { mediaPlayer?.setAudioTrack(trackId) }
            .onFailure { Log.w(TAG, "setAudioTrack($trackId) falló: ${it.message}") }
    }

    fun setSubtitleTrack(trackId: Int) {
        runCatching { mediaPlayer?.setSpuTrack(trackId) }
            .onFailure { Log.w(TAG, "setSpuTrack($trackId) falló: ${it.message}") }
    }

    fun pause() {
        runCatching { mediaPlayer?.pause() }.onFailure { Log.w(TAG, "pause() falló: ${it.message}") }
    }

    fun play() {
        val resume = pendingSeek
        if (resume != null) {
            // Corte de túnel: reabrir el media en la posición guardada.
            if (!TunnelMonitor.checkTunnelNow()) {
                TunnelMonitor.registrarCorte("vlc reabrir")
                Log.w(TAG, "sigue sin conexión cifrada verificada: libVLC no reabre")
                return
            }
            val mp = mediaPlayer ?: return
            val vlc = libVlc ?: return
            val target = url ?: return
            runCatching {
                val media = Media(vlc, Uri.parse(target)).apply {
                    addOption(":http-reconnect")
                    if (softwareDecoding) setHWDecoderEnabled(false, false)
                    // libVLC takes seconds here, so a saved position of 90500 ms becomes
                    // start-time=90.5.
                    if (resume > 0L) addOption(":start-time=${resume / 1000.0}")
                }
                mp.media = media
                media.release()
                // The resume point is cleared only after the new media is set. A failure before
                // this line keeps it for the next attempt.
                pendingSeek = null
                mp.play()
            }.onFailure {
                Log.w(TAG, "libVLC no reabrió tras el corte: ${it.message}")
                onError()
            }
        } else {
            runCatching { mediaPlayer?.play() }.onFailure { Log.w(TAG, "play() falló: ${it.message}") }
        }
    }

    fun seekTo(position: Long) {
        // While a reopen is pending, a seek only moves the saved resume point, clamped at 0. That
        // point is then applied through :start-time when play() reopens the media.
        if (pendingSeek != null) { pendingSeek = position.coerceAtLeast(0L); return }
        runCatching { mediaPlayer?.setTime(position) }.onFailure { Log.w(TAG, "seekTo($position) falló: ${it.message}") }
    }

    fun release() {
        job?.cancel()
        job = null
        // El siguiente start() no debe heredar la posición ni la duración del
        // media anterior.
        pendingSeek = null
        knownLength = 0L
        // The fields are cleared before the asynchronous release, so calls made meanwhile find
        // null and do nothing.
        val mp = mediaPlayer
        val lib = libVlc
        mediaPlayer = null
        libVlc = null
        videoSizeTracker.ready = false
        videoSizeTracker.lastSize = null
        // Desacoplar la superficie antes de liberar el reproductor.
        runCatching { mp?.vlcVout?.detachViews() }
        // Native release runs on the shared single-thread executor. Releases from every instance
        // therefore never overlap, and the caller does not block.
        if (mp != null || lib != null) {
            // La liberación nativa bloquea: se hace fuera de este hilo y de
            // una en una, en el único hilo de [executor].
            executor.execute {
                runCatching { mp?.setEventListener(null) }
                runCatching { mp?.stop() }
                runCatching { mp?.vlcVout?.detachViews() }
                runCatching { mp?.release() }
                runCatching { lib?.release() }
            }
        }
    }

    fun start(
        url: String, surface: SurfaceView, subtitleSurface: SurfaceView?,
        startPosition: Long, networkCaching: Int, softwareDecoding: Boolean,
    ) {
        // Releasing first means the previous session's watcher, resume point and fallback length
        // never carry over.
        release()
        // Sin conexión cifrada verificada solo arranca el media local.
        isLocal = ServidorLocal.esLocal(url)
        // A remote URL without a verified tunnel ends with onError before any libVLC object is
        // created. In that case the url field keeps its previous value.
        if (!isLocal && !TunnelMonitor.checkTunnelNow()) {
            TunnelMonitor.registrarCorte("vlc arrancar")
            Log.w(TAG, "sin conexión cifrada verificada: libVLC no arranca")
            onError()
            return
        }
        this.url = url
        this.softwareDecoding = softwareDecoding
        // Un hilo de decodificación por CPU disponible.
        val threads = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
        Log.w(TAG, "arrancando libVLC con $threads hilos de decodificación")
        // Una fuente del sistema y un fontconfig propio para los subtítulos de
        // libVLC: solo la primera vez en el proceso y sin abortar el arranque
        // si falla.
        if (FontUtils.loaded.compareAndSet(false, true)) {
            val fontStarted = SystemClock.elapsedRealtime()
            runCatching {
                val names = File("/system/fonts").list()?.toList() ?: emptyList()
                val fontName = FontUtils.pickFont(names) ?: return@runCatching
                val dir = File(context.filesDir, "vlc-fuentes")
                dir.mkdirs()
                val dst = File(dir, fontName)
                // Copiar solo si falta o está vacía, limpiando las anteriores.
                if (!dst.exists() || dst.length() == 0L) {
                    // The folder is emptied before copying, so it only ever holds the chosen font.
                    dir.listFiles()?.forEach { it.delete() }
                    File("/system/fonts", fontName).copyTo(dst)
                }
                val cache = File(context.cacheDir, "fontconfig").apply { mkdirs() }
                val conf = File(context.filesDir, "vlc-fuentes.conf")
                val confFile = """<?xml version="1.0"?>
<!DOCTYPE fontconfig SYSTEM "fonts.dtd">
<fontconfig>
  <dir>${FontUtils.escapeHtml(dir.absolutePath)}</dir>
  <cachedir>${FontUtils.escapeHtml(cache.absolutePath)}</cachedir>
</fontconfig>
"""
                // The config is rewritten only when its content differs, which avoids a write on
                // every start.
                if (!conf.exists() || conf.readText(Charsets.UTF_8) != confFile) {
                    conf.writeText(confFile)
                }
                Os.setenv("FONTCONFIG_FILE", conf.absolutePath, true)
                Log.w(TAG, "fuentes de libVLC: $fontName (${SystemClock.elapsedRealtime() - fontStarted} ms)")
            }.onFailure { Log.w(TAG, "fuentes de libVLC sin preparar: ${it.message}") }
        }
        // En local el caching de red se limita a LOCAL_NETWORK_CACHING.
        val effectiveCaching = if (isLocal) minOf(networkCaching, LOCAL_NETWORK_CACHING) else networkCaching
        // --no-drop-late-frames / --no-skip-frames: no descartar cuadros cuando
        // el decodificador va tarde.
        val baseOptions = arrayListOf(
            "--verbose=-1",
            "--quiet",
            "--no-drop-late-frames",
            "--no-skip-frames",
            "--network-caching=$effectiveCaching",
            "--avcodec-threads=$threads",
        )
        // En local se añaden las opciones de lectura anticipada delante.
        val bufferedOptions = (if (isLocal) listOf("--prefetch-buffer-size=1024") else emptyList()) + baseOptions
        // The resulting order is prefetch-read-size, then prefetch-buffer-size, then the base
        // options.
        val options = (if (isLocal) listOf("--prefetch-read-size=262144") else emptyList()) + bufferedOptions
        val lib = LibVLC(context, options)
        libVlc = lib
        BuildTag.userAgent?.let { lib.setUserAgent("StreamBox", it) }
        val player = MediaPlayer(lib)
        mediaPlayer = player
        player.vlcVout.setVideoView(surface)
        if (subtitleSurface != null) {
            // Dibujar los subtítulos en una superficie propia; un fallo aquí
            // solo se registra.
            runCatching { player.vlcVout.setSubtitlesView(subtitleSurface) }
                .onFailure { Log.w(TAG, "setSubtitlesView falló: ${it.message}") }
        }
        // Avisar del tamaño real del vídeo para ajustar la superficie.
        player.vlcVout.attachViews(VlcViewsCallback(this))
        videoSizeTracker.ready = true
        // A size seen before the views were attached is notified now that they are attached.
        if (videoSizeTracker.width > 0 && videoSizeTracker.height > 0) {
            videoSizeTracker.notifyIfChanged()
        }
        player.setEventListener(VlcEventListener(this, player))

        val media = Media(lib, Uri.parse(url)).apply {
            addOption(":http-reconnect")
            if (softwareDecoding) {
                // Sin hardware fiable: forzar decodificación por software.
                setHWDecoderEnabled(false, false)
                Log.w(TAG, "decodificación por SOFTWARE forzada (códec sin hardware fiable)")
            }
            if (startPosition > 0L) addOption(":start-time=${startPosition / 1000.0}")
        }
        player.media = media
        media.release()
        // play() puede lanzar en el arranque: se registra y se avisa con onError.
        runCatching {
            player.play()
            // When a start position is given, it is set both as a media option and by setTime
            // after play().
            if (startPosition > 0L) player.setTime(startPosition)
        }.onFailure { Log.w(TAG, "libVLC no arrancó: ${it.message}"); onError() }

        job?.cancel()
        // Vigilar el túnel durante la sesión, salvo en local.
        if (!isLocal) job = scope.launch {
            TunnelMonitor.watch(this@VlcPlayer)
        }
    }

    /** Tamaño de la superficie donde pinta libVLC. */
    fun setSurfaceSize(width: Int, height: Int) {
        runCatching { mediaPlayer?.vlcVout?.setWindowSize(width, height) }
    }

    /** Nuevo tamaño de vídeo: se avisa si cambia o si aún no se notificó. */
    fun onVideoSizeChanged(width: Int, height: Int) {
        val tracker = videoSizeTracker
        if (width > 0 && height > 0) {
            // An unchanged size is notified again only when attached and when it differs from the
            // last notified size.
            if (width == tracker.width && height == tracker.height) {
                if (tracker.ready && tracker.lastSize != (width to height)) {
                    tracker.notifyIfChanged()
                }
            } else {
                tracker.width = width
                tracker.height = height
                if (tracker.ready) tracker.notifyIfChanged()
            }
        }
    }

    companion object {
        private const val TAG = "ETV_VLC"
        private const val LOCAL_NETWORK_CACHING = 1500  // ms

        // Las liberaciones nativas salen todas por aquí, una a una.
        val executor: ExecutorService =
            Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "VlcShutdown") }
    }
}
