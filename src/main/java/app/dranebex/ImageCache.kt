package app.dranebex

/** The app's image cache. */
interface ImageCache {
    /** Lets go of the images held in memory. */
    fun liberar()

    /** Empties the cache, in memory and on disk. */
    fun clear()
}
