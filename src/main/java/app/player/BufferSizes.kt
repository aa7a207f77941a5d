package app.player

/** Byte targets of the player's buffer. */
object BufferSizes {
    /** The target for [bytes], halved on a device that asks for a small buffer. */
    fun bytesFor(bytes: Int, pequeno: Boolean): Int = if (pequeno) bytes / 2 else bytes
}
