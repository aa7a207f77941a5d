package app.vpn

/** What an ExoPlayer error leads to: the error screen, or the libVLC fallback. */
enum class ErrorAction { SHOW_ERROR, SWITCH_TO_FALLBACK }
