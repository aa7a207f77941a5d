package work

/** Process-wide flags of the exit flow. */
object AppFlags {
    /** Set while an exit from the background is pending; MainActivity clears it when it starts. */
    @Volatile
    var pendingExit = false
}
