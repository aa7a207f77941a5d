package app.player

import org.videolan.libvlc.interfaces.IVLCVout

/** Passes the video layout that libVLC asks for on to [VlcPlayer]. */
class VlcViewsCallback(private val engine: VlcPlayer) : IVLCVout.OnNewVideoLayoutListener {
    override fun onNewVideoLayout(
        vlcVout: IVLCVout, width: Int, height: Int, visibleWidth: Int, visibleHeight: Int, sarNum: Int, sarDen: Int,
    ) {
        engine.sarNum = if (sarNum > 0) sarNum else 1
        engine.sarDen = if (sarDen > 0) sarDen else 1
        engine.onVideoSizeChanged(width, height)
    }
}
