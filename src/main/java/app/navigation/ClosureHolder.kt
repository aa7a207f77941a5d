package app.navigation

import androidx.navigation.NavHostController
import com.dorvivik.core.navigation.ActivationDest
import com.dorvivik.core.navigation.ActivationSuccessDest

/**
 * What the activation screen does with a code the directory accepted ([caseIndex] 0): it goes on
 * to complete the activation, leaving the code screen behind.
 */
class ClosureHolder(
    val onAction: (Any?) -> Unit,
    val navController: NavHostController,
    val caseIndex: Int,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(ActivationSuccessDest) { popUpTo<ActivationDest> { inclusive = true } }
    }
}
