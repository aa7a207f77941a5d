package com.dorvivik.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import instalacion.LineaDeInstalador

/**
 * The activity's content: the app theme over the main flow (MainScreenContent kind 8, which
 * provides the composition locals and draws the screen that the account and update state pick,
 * with the activity's overlays on top). The inactivity monitor's expiry leaves the app
 * (InactivityExitCoroutine's exit kind).
 */
@Composable
fun MainScreen(activity: MainActivity) {
    MainScreenContent(activity, 8, 0).invoke(currentComposer, 0)
    val inactividad = activity.inactivityMonitor.state.collectAsState()
    LaunchedEffect(inactividad.value) { InactivityExitCoroutine(activity, inactividad, 1).invoke(this) }
    // The line in front of Android's installer prompt, while it holds its turn (from 4 s before the prompt opens
    // to 15 s after): how to pick «Instalar» with the remote.
    if (LineaDeInstalador.ocupada.collectAsState().value) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.72f)), contentAlignment = Alignment.Center) {
            Text("En el siguiente aviso, elige «Instalar» con las flechas del mando y pulsa OK.", color = Color.White, fontSize = 15.sp)
        }
    }
}
