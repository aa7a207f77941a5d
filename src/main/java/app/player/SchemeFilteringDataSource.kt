package app.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import tunnel.NoEncryptedConnectionException
import tunnel.TunnelMonitor

/**
 * Proxy de [DataSource] que rechaza las URI con esquemas de red (los que no
 * están en [allowedSchemes]) cuando [TunnelMonitor] no lo permite, y notifica
 * a [PlayerNotices] las respuestas HTTP(S) del [upstream].
 */
class SchemeFilteringDataSource(
    val upstream: DataSource,
) : DataSource {

    override fun open(spec: DataSpec): Long {
        // Lowercased so "HTTP" matches. A null scheme stays null, which is in allowedSchemes.
        val scheme = spec.uri.scheme?.lowercase()
        // Los esquemas de red se cortan salvo que el túnel lo permita.
        if (scheme !in allowedSchemes && !TunnelMonitor.checkTunnelNow()) {
            TunnelMonitor.registrarCorte("reproductor ${scheme ?: "?"}")
            throw NoEncryptedConnectionException(
                "reproductor ${scheme ?: "?"}",
            )
        }
        return try {
            upstream.open(spec).also {
                // Respuesta HTTP(S) correcta: se notifica con 200 y la longitud, si se conoce.
                if (scheme == "http" || scheme == "https") {
                    // Any successful open is reported as 200; the real status code is not read.
                    PlayerNotices.parseServerResponse(
                        200,
                        upstream.responseHeaders,
                        if (it != C.LENGTH_UNSET.toLong()) it else null
                    )
                }
            }
        } catch (e: HttpDataSource.InvalidResponseCodeException) {
            // Código HTTP de error: se notifica y se relanza.
            PlayerNotices.parseServerResponse(e.responseCode, e.headerFields, e.responseBody.size.toLong())
            // Rethrown so the player still receives the failure.
            throw e
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
        upstream.read(buffer, offset, length)

    override fun getUri(): Uri? = upstream.uri

    override fun addTransferListener(transferListener: TransferListener) =
        upstream.addTransferListener(transferListener)

    override fun close() = upstream.close()

    companion object {
        /**
         * Esquemas locales que nunca se cortan; null es una URI relativa.
         */
        val allowedSchemes = setOf(null, "file", "asset", "content",
            "data", "rawresource", "android.resource")
    }
}
