package app.vpn3

/** What the initial load tells of the encrypted connection while it waits for it. */
enum class AvisoVpn { INTENTANDOLO, TARDANDO, NO_SE_HA_PODIDO }
