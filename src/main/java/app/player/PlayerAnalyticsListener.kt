/*
 * Copies ExoPlayer analytics events into fields of the given view model: the latest audio and
 * video input formats, whether the audio track outputs linear PCM, a running count of dropped
 * frames, and startup timing marks taken on the first rendered frame and the first track change.
 */
package app.player

import android.os.SystemClock
import androidx.media3.common.Format
import androidx.media3.common.Tracks
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import com.dorvivik.feature.player.PlayerViewModel

internal class PlayerAnalyticsListener(
    private val player: PlayerViewModel
) : AnalyticsListener {
    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        player.formatoDeAudio = format
    }

    override fun onAudioTrackInitialized(eventTime: AnalyticsListener.EventTime, audioTrackConfig: AudioSink.AudioTrackConfig) {
        // True only for linear PCM encodings; compressed encodings sent to the audio track give
        // false.
        player.audioDecodificado = Util.isEncodingLinearPcm(audioTrackConfig.encoding)
        player.anotarAudioDelTitulo()
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, dropped: Int, elapsedMs: Long) {
        // Adds up across every event; nothing in this listener resets it.
        player.droppedFramesTotal += dropped
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        player.anotarBufferInicial()
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        // Only the first track change is timed: once pistasListasEnMs is above zero, later changes
        // leave both the mark and the subphase untouched.
        if (player.pistasListasEnMs > 0) return
        player.pistasListasEnMs = SystemClock.elapsedRealtime()
        // The subphase runs from primerByteEnMs to the moment the tracks became known, both on the
        // elapsed-realtime clock.
        player.anotarSubfaseVod("stream_cabecera", player.primerByteEnMs, player.pistasListasEnMs)
    }

    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        player.ultimoFormatoConocido = format
    }
}
