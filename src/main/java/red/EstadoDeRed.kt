package red

import android.content.Context
import connectivity.ConnectivityTracker
import env.AppEnvironment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The network as the main screen shows it: nothing to report, or lost. */
sealed interface EstadoDeRed

/** Nothing known against the network: it has not been seen lost. */
data object RedSinComprobar : EstadoDeRed

/** The network is lost (the process-wide watch reports it down). */
data object RedCaida : EstadoDeRed

/** The main screen's view of the network watch that MainActivity registers ([ConnectivityTracker]). */
object MonitorDeRed {
    val estado: Flow<EstadoDeRed> = ConnectivityTracker.offlineSince.map { if (it == null) RedSinComprobar else RedCaida }
}

object Conectividad {
}
