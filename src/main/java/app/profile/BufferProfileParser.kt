package app.profile

import app.player.BufferProfile

/** Reads the buffer margin the settings store ("low", "balanced", "high") as a [BufferProfile]. */
object BufferProfileParser {
    /** Anything else, a missing value included, is the balanced profile. */
    @JvmStatic
    fun parse(value: String?): BufferProfile = when (value?.trim()?.lowercase()) {
        "low" -> BufferProfile.ENERGY_SAVE
        "high" -> BufferProfile.PREMIUM
        else -> BufferProfile.BALANCED
    }
}
