package app.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.catalog.sync.DestinoSplash
import com.dorvivik.feature.splash.SplashViewModel
import kotlinx.coroutines.delay

/**
 * The splash: asks [viewModel] where the app goes (activation, completing the activation, the
 * initial load or home) and, after the splash delays, opens that screen.
 */
@Composable
fun ActivationRoute(
    onHome: () -> Unit,
    onActivation: () -> Unit,
    onCompleteActivation: () -> Unit,
    onInitialLoad: () -> Unit,
    viewModel: SplashViewModel,
) {
    val route = remember { mutableStateOf<DestinoSplash?>(null) }
    val exiting = remember { mutableStateOf(false) }
    LaunchedEffect(viewModel) {
        viewModel.resolveDestination()
        viewModel.destination.collect { route.value = it }
    }
    // The splash delays (androidx.lifecycle.m0_2's kind 7): with a route, the exit flag goes up
    // 200 ms in and the screen opens 300 ms later, for the route read again then.
    LaunchedEffect(route.value) {
        if (route.value == null) return@LaunchedEffect
        delay(200L)
        exiting.value = true
        delay(300L)
        when (route.value) {
            DestinoSplash.Catalog -> onHome()
            DestinoSplash.Activation -> onActivation()
            DestinoSplash.CompleteActivation -> onCompleteActivation()
            DestinoSplash.InitialLoad -> onInitialLoad()
            null -> Unit
        }
    }
    Box(Modifier.fillMaxSize().background(Color(0xFF080C09)), contentAlignment = Alignment.Center) {
        if (!exiting.value) CircularProgressIndicator()
    }
}
