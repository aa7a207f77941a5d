package timing

/** An owner whose [handler] takes a time value from [com.dorvivik.app.TimedStartupTask]'s other ids. */
interface TimedOwner {
    val handler: Handler

    fun interface Handler {
        suspend fun handle(ms: Long)
    }
}
