package com.dorvivik.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer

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
}
