package app.vpn

/** The engine that plays a stream. */
enum class PlayerEngine { EXOPLAYER, VLC }
