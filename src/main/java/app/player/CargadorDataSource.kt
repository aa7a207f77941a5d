/*
 * Serves reads of one URL from the Cargador and forwards every other URI unchanged to upstream,
 * reporting transfer events only for its own URL. open decides the route for the whole session and
 * stores it in passthrough, which read, getUri and close then follow. For the own URL, open seeks
 * the Cargador, waits for the total size and sets position and bytesRemaining; read advances both,
 * and close ends the transfer.
 */
package app.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import com.dorvivik.core.network.cargador.Cargador
import com.dorvivik.core.network.cargador.FuenteRemotaHttp
import java.io.IOException
import java.io.InterruptedIOException

/**
 * [DataSource] que lee una sola URL a través del [Cargador].
 *
 * Cualquier otra URL se delega a [upstream]. Para la URL propia respeta
 * `position`/`length` del [DataSpec].
 */
class CargadorDataSource(
    val upstream: DataSource,
    val cargador: Cargador,
    val url: String,
) : BaseDataSource(true) {
    var dataSpec: DataSpec? = null
    var position = 0L
    /**
     * Starts as C.LENGTH_UNSET (-1), meaning the length is unknown and reads are not capped.
     */
    var bytesRemaining = -1L
    var opened = false
    /**
     * Set on every open, so one instance can switch between the upstream route and the Cargador
     * route across sessions.
     */
    var passthrough = false

    override fun getUri(): Uri? = if (passthrough) upstream.uri else dataSpec?.uri

    override fun open(dataSpec: DataSpec): Long {
        if (dataSpec.uri.toString() != url) {
            passthrough = true
            return upstream.open(dataSpec)
        }
        passthrough = false
        this.dataSpec = dataSpec
        transferInitializing(dataSpec)

        position = dataSpec.position
        // The Cargador is moved to the start offset before waiting for its total size.
        cargador.moverA(position)

        // Esperar a conocer el tamaño total (como mucho 30 s).
        val deadline = System.currentTimeMillis() + 30_000
        // Polls every 20 ms; if the total is still unknown after 30 s, open carries on with an
        // unknown length instead of failing.
        while (cargador.total == null && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                throw InterruptedIOException("apertura cancelada")
            }
        }
        val total = cargador.total
        // A position equal to total is accepted and gives bytesRemaining 0, so the first read
        // returns end of input.
        if (total != null && position > total) throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
        val length = dataSpec.length
        // Example: length unset, total 1000, position 400 gives 600 bytes remaining.
        bytesRemaining = when {
            length != C.LENGTH_UNSET.toLong() -> length
            total != null -> total - position
            else -> C.LENGTH_UNSET.toLong()
        }
        opened = true
        transferStarted(dataSpec)
        return bytesRemaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (passthrough) return upstream.read(buffer, offset, length)
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT

        // Example: bytesRemaining 100 and length 4096 give toRead 100.
        val toRead = if (bytesRemaining == C.LENGTH_UNSET.toLong()) length
                     else minOf(length.toLong(), bytesRemaining).toInt()
        val read = try {
            cargador.leer(position, buffer, offset, toRead)
        } catch (http: FuenteRemotaHttp.CodigoHttp) {
            // Propagamos el HTTP real en vez de un IOException genérico.
            val codigo = http.codigo
            val spec = dataSpec ?: DataSpec(Uri.parse(url))
            throw HttpDataSource.InvalidResponseCodeException(
                codigo, null, http, emptyMap(), spec, ByteArray(0),
            )
        } catch (e: IOException) {
            throw DataSourceException(e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        }
        // A negative count from leer ends the input without moving position.
        if (read < 0) return C.RESULT_END_OF_INPUT

        position += read
        if (bytesRemaining != C.LENGTH_UNSET.toLong()) bytesRemaining -= read
        bytesTransferred(read)
        return read
    }

    override fun close() {
        // Returns before transferEnded, because transferStarted was never called on this route.
        if (passthrough) {
            passthrough = false
            upstream.close()
            return
        }
        // opened makes transferEnded run once per started transfer, even if close is called again.
        if (opened) {
            opened = false
            transferEnded()
        }
        dataSpec = null
    }
}
