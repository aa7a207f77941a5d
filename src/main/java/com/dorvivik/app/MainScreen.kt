package com.dorvivik.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

/**
 * The activity's content: the app theme over the main flow (MainScreenContent kind 8, which
 * provides the composition locals and draws the screen that the account and update state pick,
 * with the activity's overlays on top).
 */
@Composable
fun MainScreen(activity: MainActivity) {
    MainScreenContent(activity, 8, 0).invoke(currentComposer, 0)
}
