package app.player

import android.content.Context
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

/**
 * Renderers cuyo `DefaultAudioSink` lleva el procesador [medidor] en la cadena de audio.
 *
 * @property skipCapabilities true => el sink detecta las capacidades de audio a partir del
 *   contexto; false => usa las capacidades por defecto.
 * @property medidor procesador de audio que se añade al sink.
 */
class AudioRenderersFactory(
    context: Context,
    private val skipCapabilities: Boolean,
    private val medidor: SilenceSkippingAudioProcessor,
) : DefaultRenderersFactory(context) {

    /**
     * DefaultRenderersFactory calls this when it builds the audio renderer; the float-output and
     * playback-params flags pass through unchanged.
     */
    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
    ): AudioSink {
        val builder = if (skipCapabilities) {
            // Capacidades de audio detectadas a partir del contexto.
            DefaultAudioSink.Builder(context)
        } else {
            // Capacidades de audio por defecto (solo PCM).
            DefaultAudioSink.Builder()
                .setAudioCapabilities(AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES)
        }
        // medidor is the only processor added to the sink's chain, so it sees every PCM buffer;
        // output sent to the sink without decoding does not go through audio processors.
        return builder
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setAudioProcessors(arrayOf<AudioProcessor>(medidor))
            .build()
    }
}
