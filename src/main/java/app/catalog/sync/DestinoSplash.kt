package app.catalog.sync

import com.dorvivik.core.navigation.ActivationDest
import com.dorvivik.core.navigation.ActivationSuccessDest
import com.dorvivik.core.navigation.HomeDest
import com.dorvivik.core.navigation.InitialLoadDest

/** The screen the splash opens, with the route that navigation takes to it. */
sealed class DestinoSplash(val route: Any) {
    object Activation : DestinoSplash(ActivationDest)
    object CompleteActivation : DestinoSplash(ActivationSuccessDest)
    object InitialLoad : DestinoSplash(InitialLoadDest(alIniciar = true))
    object Catalog : DestinoSplash(HomeDest)
}
