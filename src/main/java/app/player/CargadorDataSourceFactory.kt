package app.player

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource

import androidx.media3.datasource.TransferListener
import com.dorvivik.core.network.cargador.Cargador

/**
 * Envuelve cada [DataSource] creado por la [DefaultDataSource.Factory] base en
 * un [CargadorDataSource] atado al [Cargador] y a la URL del stream, y le
 * añade el listener de transferencias.
 */
class CargadorDataSourceFactory(
    private val base: DefaultDataSource.Factory,
    private val cargador: Cargador,
    private val url: String,
    private val listener: TransferListener
) : DataSource.Factory {
    /**
     * Every source this factory creates is bound to the same cargador, url and listener, so
     * transfers from all of them report to one listener.
     */
    override fun createDataSource(): DataSource =
        CargadorDataSource(base.createDataSource(), cargador, url).also {
            it.addTransferListener(listener)
        }
}
