package com.dorvivik.core.network.cache

/**
 * Data class, so equality compares all four fields.
 */
internal data class ConLogo(val id: Int, val name: String, val tmdbId: String?, val durationSecs: Int?)
