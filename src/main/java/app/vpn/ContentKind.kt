package app.vpn

/** What is being played, for the error texts. */
enum class ContentKind {
    CHANNEL, MOVIE, EPISODE;

    /** How the error texts name it, opening a sentence. */
    fun displayName(): String = when (this) {
        CHANNEL -> "Este canal"
        MOVIE -> "Esta película"
        EPISODE -> "Este episodio"
    }
}
