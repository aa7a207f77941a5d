package app.ui4

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FocusOrderLambda(
    private val index: Int,
    private val mode: Int,
    private val items: List<*>
) : ((FocusProperties) -> Unit) {

    override fun invoke(properties: FocusProperties) {
        // Mode 0 always cancels d and e, and cancels a and c only at the first and last index. Any
        // other mode swaps the two pairs.
        when (mode) {
            0 -> {
                properties.apply {
                    d(FocusRequester.Cancel)
                    e(FocusRequester.Cancel)

                    if (index == 0) a(FocusRequester.Cancel)
                    if (index == items.lastIndex) c(FocusRequester.Cancel)
                }
            }
            else -> {
                properties.apply {
                    a(FocusRequester.Cancel)
                    c(FocusRequester.Cancel)

                    if (index == 0) d(FocusRequester.Cancel)
                    if (index == items.lastIndex) e(FocusRequester.Cancel)
                }
            }
        }
    }
}
