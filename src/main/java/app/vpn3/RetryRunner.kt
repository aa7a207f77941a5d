package app.vpn3

object RetryRunner {
    fun normalizeName(s: String?): String? =
        s?.trim()?.ifEmpty { null }?.substringAfterLast('/')?.trim()?.ifEmpty { null }

    suspend fun retryWithDelay(
        countSource: app.home.state.DefaultValueSupplier,
        delayAction: com.dorvivik.app.TimedDelayAction
    ): Int {
        // A throwing supplier (or one that gives no Int) counts as 0, so the 500 ms delay runs only for positive counts.
        val count = runCatching { countSource() as Int }.getOrDefault(0)
        if (count > 0) delayAction.execute(500L)
        return count
    }
}
