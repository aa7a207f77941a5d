package update

/** A reopening noted before an update: the version to reopen on and when it was noted. */
data class ReopenMark(val targetVersion: Long, val markedAtMs: Long)
