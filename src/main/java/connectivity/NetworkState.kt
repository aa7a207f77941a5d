package connectivity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Whether the network is up, as a flow of the process-wide watch ([ConnectivityTracker]). */
object NetworkState {
    val networkFlow: Flow<Boolean> = ConnectivityTracker.offlineSince.map { it == null }.distinctUntilChanged()
}
