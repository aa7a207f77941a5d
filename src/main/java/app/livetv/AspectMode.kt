package app.livetv

/**
 * The channel information over the full-screen picture: hidden, shown for a while, pinned, or the
 * full synopsis.
 */
enum class AspectMode { NADA, VISIBLE, FIJA, COMPLETA }
