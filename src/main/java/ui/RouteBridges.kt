package ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import app.log.ActivationScreen
import com.dorvivik.app.componer

/** The activation screen, in the compiled form RouteContent calls; [onActivated] follows a good code. */
fun ActivationRoute(onActivated: () -> Unit, composer: Composer, changed: Int) =
    composer.componer { ActivationScreen(onActivated) }
