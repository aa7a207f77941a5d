package app.livetv

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.player.PlayerViewModel

/**
 * Escucha las transferencias. Con `kind` 0 el dueño es el directo y se anota cuándo llegó el
 * último byte; con cualquier otro valor es el VOD y se anota el tiempo hasta el primer byte
 * de la red.
 */
class ViewModelTransferListener internal constructor(private val owner: ViewModel, private val kind: Int) : TransferListener {
    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        if (kind != 0) {
            // The cast throws if the owner is not a PlayerViewModel, so kind and owner must match.
            owner as PlayerViewModel
            // Only the first network transfer sets the time, because later ones see a positive
            // value. Local reads never count.
            if (isNetwork && owner.primerByteEnMs <= 0) {
                owner.primerByteEnMs = SystemClock.elapsedRealtime()
                owner.anotarSubfaseVod("stream_abrir", owner.urlEntregadaEnMs, owner.primerByteEnMs)
            }
        }
    }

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
