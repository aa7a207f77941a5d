package app.navigation

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorvivik.core.navigation.DispositivoDesvinculadoDest
import com.dorvivik.core.navigation.HomeDest
import com.dorvivik.core.navigation.InitialLoadDest
import com.dorvivik.core.navigation.SessionInvalidDest
import com.dorvivik.core.navigation.SplashDest
import com.dorvivik.core.navigation.SubscriptionExpiredDest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = android.app.Application::class)
class NavigationEffectTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var nav: NavHostController

    private fun graph() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            nav = rememberNavController()
            NavHost(nav, SplashDest) {
                composable<SplashDest> { Text("splash") }
                composable<InitialLoadDest> { Text("carga") }
                composable<HomeDest> { Text("inicio") }
                composable<SubscriptionExpiredDest> { Text("vencida") }
                composable<SessionInvalidDest> { Text("sesion") }
                composable<DispositivoDesvinculadoDest> { Text("desvinculado") }
            }
        }
        rule.waitForIdle()
    }

    private fun efecto(branch: Int, handled: Boolean) {
        rule.runOnIdle { runBlocking { NavigationEffect(branch, handled, nav).invoke(this) } }
        rule.waitForIdle()
    }

    @Test fun theBlockingStatesOpenTheirScreensOnceAndTheLoadLeavesNoWayBack() {
        graph()
        rule.runOnIdle { nav.navigate(InitialLoadDest(alIniciar = true)) }
        // The load's end opens home with nothing behind it.
        rule.runOnIdle { w3.l_2(nav, 3).invoke() }
        rule.onNodeWithText("inicio").assertExists()
        rule.runOnIdle { assertFalse(nav.popBackStack()) }

        graph()
        efecto(0, true)
        rule.onNodeWithText("vencida").assertExists()
        // Repeating the effect keeps a single copy on top.
        efecto(0, true)
        efecto(2, false)
        efecto(2, false)
        rule.onNodeWithText("desvinculado").assertExists()
        rule.runOnIdle {
            assertEquals(
                listOf("SplashDest", "SubscriptionExpiredDest", "DispositivoDesvinculadoDest"),
                nav.currentBackStack.value.mapNotNull { it.destination.route?.substringAfterLast('.') },
            )
        }
    }
}
