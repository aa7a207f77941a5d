/*
 * Focus-properties callback that assigns FocusRequester.Cancel to a subset of the scope's
 * properties. The mode decides which properties are set on every call and which depend on the two
 * flags.
 */
package app.catalog

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Bloquea la navegación de foco en las direcciones que indica el modo.
 */
internal class FocusPropertiesLambda(
    private val mode: Int,
    private val blockFirst: Boolean,
    private val blockLast: Boolean,
) : (FocusProperties) -> Unit {
    override fun invoke(scope: FocusProperties) {
        when (mode) {
            0, 2 -> {
                val r = FocusRequester.Cancel
                scope.a(r)
                if (blockFirst) scope.d(r)
                if (blockLast) scope.e(r)
            }
            1, 4 -> {
                if (blockFirst) scope.a(FocusRequester.Cancel)
                if (blockLast) scope.c(FocusRequester.Cancel)
            }
            3 -> {
                // In mode 3 the first flag is inverted: d is cancelled only when blockFirst is
                // false.
                if (!blockFirst) scope.d(FocusRequester.Cancel)
                val r = FocusRequester.Cancel
                scope.e(r)
                if (blockLast) scope.a(r)
            }
            else -> {
                val r = FocusRequester.Cancel
                scope.a(r)
                scope.c(r)
                if (blockFirst) scope.d(r)
                if (blockLast) scope.e(r)
            }
        }
    }
}
