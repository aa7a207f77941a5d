package app.livetv

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import com.dorvivik.feature.epg.LiveTvViewModel

/**
 * Escucha las transferencias. Con `kind` 0 el dueño es el directo y se anota cuándo llegó el
 * último byte (el primer byte del VOD lo anota PlayerViewModel.PrimerByte, que salió de aquí).
 */
class ViewModelTransferListener internal constructor(private val owner: ViewModel, private val kind: Int) : TransferListener {
    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        if (kind == 0) {
            owner as LiveTvViewModel
            // Zero-byte callbacks leave the last-byte time unchanged.
            if (bytesTransferred > 0) owner.ultimoByteMs = SystemClock.elapsedRealtime()
        }
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
}
