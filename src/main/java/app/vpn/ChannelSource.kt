package app.vpn

/** Why a stream shows its reconnecting notice: the player insists on a silent server, or reconnects after a freeze. */
enum class ChannelSource { INSISTIENDO, RECONECTANDO }
