package app.livetv

/**
 * When the short guide of the line server was last asked for, per channel and overall, so the
 * fallback guide is fetched at most once per channel every 15 minutes and once every 3 seconds.
 */
class RespaldoDeLaGuia(val clock: () -> Long) {
    val lastAttempts = HashMap<Int, Long>()
    var lastAttemptAt = Long.MIN_VALUE
}
