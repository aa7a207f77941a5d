package app.player

/** How much ExoPlayer buffers: saving energy, balanced, or the most. */
enum class BufferProfile { ENERGY_SAVE, BALANCED, PREMIUM }
