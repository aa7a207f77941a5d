@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.ui4

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FocusOrderLambda(
    private val index: Int,
    private val mode: Int,
    private val items: List<*>
) : ((FocusProperties) -> Unit) {

    override fun invoke(properties: FocusProperties) {
        // Mode 0 always cancels left and right, and cancels up and down only at the first and last index. Any
        // other mode swaps the two pairs.
        when (mode) {
            0 -> {
                properties.apply {
                    left = FocusRequester.Cancel
                    right = FocusRequester.Cancel

                    if (index == 0) up = FocusRequester.Cancel
                    if (index == items.lastIndex) down = FocusRequester.Cancel
                }
            }
            else -> {
                properties.apply {
                    up = FocusRequester.Cancel
                    down = FocusRequester.Cancel

                    if (index == 0) left = FocusRequester.Cancel
                    if (index == items.lastIndex) right = FocusRequester.Cancel
                }
            }
        }
    }
}
