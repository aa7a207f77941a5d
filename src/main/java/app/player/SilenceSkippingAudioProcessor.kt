package app.player

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import java.nio.ByteBuffer

/**
 * Pass-through audio processor that counts the bytes it receives and the bytes
 * received from the first non-silent buffer onwards.
 */
class SilenceSkippingAudioProcessor : BaseAudioProcessor() {

    /** Cumulative bytes received from upstream. */
    @Volatile
    var totalInputBytes: Long = 0L

    /** Cumulative bytes received since the first buffer that contained a non-silent byte. */
    @Volatile
    var nonSilentBytes: Long = 0L

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        // Only support PCM formats. Reject everything else so ExoPlayer knows
        // we can't handle it and routes audio around us.
        return when (inputAudioFormat.encoding) {
            C.ENCODING_PCM_16BIT,
            C.ENCODING_PCM_8BIT,
            C.ENCODING_PCM_FLOAT,
            C.ENCODING_PCM_24BIT,
            C.ENCODING_PCM_32BIT,
            -> inputAudioFormat
            else -> AudioProcessor.AudioFormat.NOT_SET
        }
    }

    /**
     * Once nonSilentBytes is above zero it acts as a latch: later buffers are counted without
     * scanning. A buffer that ends the silence is counted whole, including any silent bytes before
     * its first non-silent byte.
     */
    override fun queueInput(inputBuffer: ByteBuffer) {
        val remaining = inputBuffer.remaining()
        // An empty buffer changes neither counter and produces no output.
        if (remaining == 0) return

        totalInputBytes += remaining

        // Quick check: does this buffer contain any non-silent sample?
        // We only need to find the first non-silent byte to confirm, and only
        // until audio has been seen once.
        var isSilent = true
        // Scanning happens only until audio is first seen, so later buffers cost no per-byte work.
        if (nonSilentBytes == 0L) {
            var scanPos = inputBuffer.position()
            val scanLimit = inputBuffer.limit()
            // Unsigned 8-bit PCM is silent at its mid value; the other formats are silent at zero.
            val silentByte = if (inputAudioFormat.encoding == C.ENCODING_PCM_8BIT) 0x80.toByte() else 0.toByte()
            while (scanPos < scanLimit) {
                // Absolute get(index) leaves the position unchanged, so the put below still copies
                // the whole buffer.
                if (inputBuffer.get(scanPos) != silentByte) {
                    isSilent = false
                    break
                }
                scanPos++
            }
        }

        if (!isSilent || nonSilentBytes > 0L) {
            // Either this buffer has audio, or we already passed the silence
            // region. Everything from here on is "non-silent" for tracking.
            nonSilentBytes += remaining
        }

        // Pass everything through unchanged.
        val outputBuffer = replaceOutputBuffer(remaining)
        // put drains the input to its limit, marking it consumed; flip makes the output readable
        // from the start.
        outputBuffer.put(inputBuffer)
        outputBuffer.flip()
    }
}
