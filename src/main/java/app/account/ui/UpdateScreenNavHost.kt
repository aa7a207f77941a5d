/*
 * Hosts the update screen's navigation graph. It wraps eight inputs in a NavigationCallback, which
 * serves as the NavHost's graph builder, and starts the graph at SplashDest.
 */
package app.account.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController as NavigatorHost
import androidx.navigation.compose.NavHost
import app.navigation.NavigationCallback
import vpn.ConnectionInfo

@Composable
fun UpdateScreenContent(
    navigator: NavigatorHost,
    onBack: () -> Unit,
    connection: ConnectionInfo,
    onSelect: (String) -> Unit,
    context: Context,
    message: String,
    onRetry: () -> Unit,
    onDetails: (String) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Any of the eight inputs changing, including message, rebuilds the callback.
        val callback = remember(navigator, onBack, connection, onSelect, context, message, onRetry, onDetails) {
            NavigationCallback(navigator, onBack, connection, onSelect, context, message, onRetry, onDetails)
        }
        // The callback is passed as the builder, so it declares the graph's destinations.
        NavHost(navigator, com.dorvivik.core.navigation.SplashDest, builder = callback)
    }
}
