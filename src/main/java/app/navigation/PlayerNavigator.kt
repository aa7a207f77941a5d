/*
 * Turns eight loosely typed callback arguments into a PlayerDest and navigates there.
 */
package app.navigation

import androidx.navigation.NavHostController
import com.dorvivik.core.navigation.PlayerDest

class PlayerNavigator(
    val navController: NavHostController
) : Function8<Any?, Any?, Int?, Any?, Int?, Int?, Any?, Any?, Any?> {

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Int?,
        p4: Any?,
        p5: Int?,
        p6: Int?,
        p7: Any?,
        p8: Any?
    ): Any? {
        // p3, p5, p6 and p7 must be non-null or the call throws. Only p8 may be null, and it
        // becomes an empty string.
        navController.navigate(
            PlayerDest(
                p1 as String,
                p2 as String,
                p3!!,
                p4 as String,
                p5!!,
                p6!!,
                p7 as Int,
                p8 as String? ?: ""
            )
        )
        // The Function8 signature returns Any?, so Unit is returned explicitly.
        return Unit
    }
}
