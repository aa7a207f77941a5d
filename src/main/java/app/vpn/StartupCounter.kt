package app.vpn

/** The player's start attempts: [count] since the last picture, [intentos] in this session. */
class StartupCounter {
    var count = 0
    var intentos = 0
}
