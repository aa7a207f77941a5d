package app.flow

/** Starts the TMDB preload after a catalogue sync. */
interface TmdbPreloadLauncher {
    fun precargar()
}
