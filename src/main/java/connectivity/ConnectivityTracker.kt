package connectivity

import kotlinx.coroutines.flow.MutableStateFlow

/** The process-wide network watch: whether its callback is registered and since when there is no network. */
object ConnectivityTracker {
    @Volatile
    var registered = false

    /** elapsedRealtime when the network was lost; null while it is up. */
    val offlineSince = MutableStateFlow<Long?>(null)
}
