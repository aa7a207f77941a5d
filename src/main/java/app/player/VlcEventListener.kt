package app.player

import org.videolan.libvlc.MediaPlayer

/** Turns libVLC's player events into [VlcPlayer]'s callbacks. */
class VlcEventListener(private val engine: VlcPlayer, private val player: MediaPlayer) : MediaPlayer.EventListener {
    override fun onEvent(event: MediaPlayer.Event) {
        when (event.type) {
            MediaPlayer.Event.Playing -> engine.onReady()
            // Buffering reports a percentage; below 100 the picture waits for data.
            MediaPlayer.Event.Buffering -> if (event.buffering < 100f && !player.isPlaying) engine.onBuffering()
            MediaPlayer.Event.EndReached -> engine.onEnded()
            MediaPlayer.Event.EncounteredError -> engine.onError()
        }
    }
}
