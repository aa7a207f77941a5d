package app.player

/** ExoPlayer keeps playing with audio track [indice] (null: the one it chose). */
data class EleccionExo(val indice: Int?)
