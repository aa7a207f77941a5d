/*
 * Implements both a one-value and a two-value navigation callback on one object. caseIndex picks
 * the destination, and each case expects specific argument types.
 */
package app.navigation

import androidx.navigation.NavHostController
import com.dorvivik.core.navigation.CatalogDest
import com.dorvivik.core.navigation.ContentDetailDest
import com.dorvivik.core.navigation.EpgDest
import com.dorvivik.core.navigation.SettingsDest

class DestNavigator(
    val navController: NavHostController,
    val caseIndex: Int
) : (Any?) -> Unit, (Any?, Any?) -> Unit {

    /**
     * Case 0 and any unlisted case both open EpgDest. A wrongly typed p1 throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> navController.navigate(EpgDest(p1 as Int))
            1 -> navController.navigate(SettingsDest(p1 as String))
            2 -> navController.navigate(CatalogDest(p1 as String))
            else -> navController.navigate(EpgDest(p1 as Int))
        }
    }

    /**
     * The detail callbacks of the lists (two values): 3 is the catalogue's (id, type), 6 the
     * see-all grid's (type, id).
     */
    override fun invoke(p1: Any?, p2: Any?) {
        when (caseIndex) {
            // The id arrives as a String and is parsed with toInt. With caseIndex 6, the call
            // ("x", "42") opens ContentDetailDest(42, "x"). A non-numeric id throws
            // NumberFormatException.
            3 -> navController.navigate(ContentDetailDest((p1 as String).toInt(), p2 as String))
            else -> navController.navigate(ContentDetailDest((p2 as String).toInt(), p1 as String))
        }
    }
}
