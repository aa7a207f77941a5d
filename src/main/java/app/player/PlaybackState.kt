package app.player

/** The player's state as the screen shows it. */
enum class PlaybackState { IDLE, LOADING, BUFFERING, PLAYING, PAUSED, ERROR }
