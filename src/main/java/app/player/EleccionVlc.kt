package app.player

/** No audio track plays in ExoPlayer: libVLC takes over with track [pista]. */
data class EleccionVlc(val pista: Int)
