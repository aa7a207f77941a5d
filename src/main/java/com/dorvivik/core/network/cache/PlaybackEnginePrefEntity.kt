package com.dorvivik.core.network.cache

/**
 * Decisión guardada del motor de reproducción para un contenido (y episodio).
 */
data class PlaybackEnginePrefEntity(
    val contentId: Int,
    val contentType: String,
    val episodeId: Int,
    val decidedAtMs: Long = System.currentTimeMillis(),
    /** Si true: forzar la decodificación por software. */
    val forceSoftwareDecoding: Boolean = false,
)
