package app.player

/** What the player's loading overlay shows: the first load, the wheel, insisting on a silent server, reconnecting, or nothing. */
enum class ChannelDetails { CARGA, RUEDA, INSISTIENDO, RECONECTANDO, NADA }
