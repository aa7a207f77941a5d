package app.vpn3

/** Whether a connect attempt mounts the tunnel again or skips it (fresh handshake). */
enum class RemountDecision { MONTAR, EVITADO }

/** Phase a stuck attempt was caught in. */
enum class ConnectionPhase { CONECTANDO, DESCONECTANDO, OTRO }

/** What recovering a stuck attempt marks: no handshake (server unreachable), disconnected, nothing. */
enum class HealthAction { SIN_SALUDO, DESCONECTADA, NADA }
