package w3

import androidx.navigation.NavController
import com.dorvivik.core.navigation.ActivationDest
import com.dorvivik.core.navigation.DevicesDest
import com.dorvivik.core.navigation.HistorialDeVersionesDest
import com.dorvivik.core.navigation.HomeDest

/**
 * The app's navigation callbacks (own code under a library-looking name); [caseIndex] picks one:
 * 3 opens home once the initial load is done, 20 the devices, 21 the version history, 22 the
 * activation after the session is closed (each of these leaving nothing behind to go back to),
 * and the rest go back one screen.
 */
class l_2(private val navController: NavController, private val caseIndex: Int) : () -> Unit {
    override fun invoke() {
        when (caseIndex) {
            3 -> navController.navigate(HomeDest) { popUpTo(navController.graph.id) { inclusive = true } }
            20 -> navController.navigate(DevicesDest)
            21 -> navController.navigate(HistorialDeVersionesDest)
            22 -> navController.navigate(ActivationDest) { popUpTo(navController.graph.id) { inclusive = true } }
            else -> navController.popBackStack()
        }
    }
}
