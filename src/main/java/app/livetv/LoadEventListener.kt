package app.livetv

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.dorvivik.feature.epg.LiveTvViewModel
import java.io.IOException
import java.net.HttpURLConnection

/** Anota lo que carga el reproductor: los bytes de cada carga y el código HTTP del último
 *  trozo y de la última lista. */
class LoadEventListener internal constructor(private val viewModel: LiveTvViewModel) : AnalyticsListener {
    override fun onLoadCompleted(
        eventTime: androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        // Bytes add up across all loads and data types, and nothing here resets the total.
        viewModel.bytesCargados += loadEventInfo.bytesLoaded
        when (mediaLoadData.dataType) {
            // A completed load is recorded as 200 without reading the real response code.
            C.DATA_TYPE_MEDIA -> viewModel.codigoUltimoTrozo = HttpURLConnection.HTTP_OK
            C.DATA_TYPE_MANIFEST -> viewModel.codigoUltimaLista = HttpURLConnection.HTTP_OK
        }
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        // Cancelled loads count neither bytes nor a code.
        if (wasCanceled) return
        viewModel.bytesCargados += loadEventInfo.bytesLoaded
        // Errors without an HTTP status are recorded as 0, so 0 means no response code.
        val codigo = (error as? HttpDataSource.InvalidResponseCodeException)?.responseCode ?: 0
        when (mediaLoadData.dataType) {
            C.DATA_TYPE_MEDIA -> viewModel.codigoUltimoTrozo = codigo
            C.DATA_TYPE_MANIFEST -> viewModel.codigoUltimaLista = codigo
        }
        // 401/403/404 al pedir la lista: la sesión ya no vale; se marca cerrada y se olvida
        // la URL con token.
        if (mediaLoadData.dataType == C.DATA_TYPE_MANIFEST && codigo in setOf(401, 403, 404)) {
            // Only manifest errors end the session. A 404 on a segment only updates the segment
            // code.
            viewModel.sesionCerrada = true
            viewModel.urlConToken = null
        }
    }
}
