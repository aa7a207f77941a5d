package downloadpolicy

/** How many whole downloads of one version an update may make in a day by itself. */
object DownloadQuota {
    const val TOPE_DIARIO = 3

    /** A version pinned by hand ([fijada]) is always allowed; any other stops at the daily cap. */
    fun permite(descargasHoy: Int, fijada: Boolean): Boolean = fijada || descargasHoy < TOPE_DIARIO
}

/** The waits between the first retries of a mandatory update's download, before open-ended backoff. */
object RetrySchedule {
    fun delays(): List<Long> = listOf(15_000L, 30_000L, 60_000L)
}
