/*
 * Acts as a two-value function whose meaning depends on caseIndex. In cases 0 to 2 the values are
 * the Composer and the changed bitmask: the object draws a screen and remembers its callbacks per
 * NavHostController. In any other case it is a plain callback that navigates. Case 2 creates a
 * case 4 instance of this same class as the search screen's detail callback.
 */
package app.navigation

import app.account.ui.DevicesScreen as DeviceScreen
import app.account.ui.PairingScreen
import com.dorvivik.app.componer
import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import com.dorvivik.core.navigation.AddDeviceDest
import com.dorvivik.core.navigation.ContentDetailDest
import app.search.SearchScreen

// Cases 0-2 draw a screen; the other cases open the content detail for (id, type).
class ContentDetailNavigator(
    val navController: NavHostController,
    val caseIndex: Int
) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        when (caseIndex) {
            0 -> {
                val composer = p1 as Composer
                val i = p2 as Int
                // (i and 3) != 2 is checked first. The body is skipped only when the low two bits
                // equal 2 and the composer may skip. For example, i = 2 with skipping true goes to
                // skipToGroupEnd, while i = 0 always draws.
                if (i and 3 != 2 || !composer.skipping) {
                    val navigator = navController
                    val dirty = composer.changedInstance(navigator)
                    var action = composer.rememberedValue()
                    // The callback is rebuilt only on first composition or when a different
                    // controller instance arrives. Otherwise PairingScreen gets the same object
                    // and can skip.
                    if (dirty || action === Composer.Empty) {
                        action = w3.l_2(navigator, 14)
                        composer.updateRememberedValue(action)
                    }
                    composer.componer { PairingScreen(
                        action as () -> Unit,
                    ) }
                } else {
                    // Keeps the previously emitted screen when nothing changed.
                    composer.skipToGroupEnd()
                }
            }

            1 -> {
                val composer = p1 as Composer
                val i = p2 as Int
                if (i and 3 != 2 || !composer.skipping) {
                    val navigator = navController
                    val dirty = composer.changedInstance(navigator)
                    var action = composer.rememberedValue()
                    if (dirty || action === Composer.Empty) {
                        action = w3.l_2(navigator, 18)
                        composer.updateRememberedValue(action)
                    }
                    // "Vincular dispositivo", once the view model allows it, opens the pairing route.
                    composer.componer { DeviceScreen(
                        action as () -> Unit, onVincular = { navigator.navigate(AddDeviceDest) },
                    ) }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            2 -> {
                val composer = p1 as Composer
                val i = p2 as Int
                if (i and 3 != 2 || !composer.skipping) {
                    val navigator = navController
                    val dirty = composer.changedInstance(navigator)
                    var action = composer.rememberedValue()
                    if (dirty || action === Composer.Empty) {
                        // DestNavigator case 0 turns the search screen's Int into an EpgDest
                        // navigation.
                        action = DestNavigator(navigator, 0)
                        composer.updateRememberedValue(action)
                    }
                    // Both checks read the same navigator but occupy separate remembered slots, so
                    // they must stay in this order.
                    val dirty1 = composer.changedInstance(navigator)
                    var action1 = composer.rememberedValue()
                    if (dirty1 || action1 === Composer.Empty) {
                        action1 = ContentDetailNavigator(navigator, 4)
                        composer.updateRememberedValue(action1)
                    }
                    composer.componer { SearchScreen(
                        action as (Int) -> Unit,
                        action1 as (Int, String) -> Unit,
                    ) }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // Both values must already be an Int and a String, or the casts throw.
                navController.navigate(ContentDetailDest(p1 as Int, p2 as String))
            }
        }
    }
}
