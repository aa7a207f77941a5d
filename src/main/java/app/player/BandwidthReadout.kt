package app.player

/** The last bandwidth estimates, in bits per second, that the player's readout averages. */
class BandwidthReadout {
    val samples = ArrayDeque<Long>()
}
