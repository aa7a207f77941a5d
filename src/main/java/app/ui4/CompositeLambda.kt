/*
 * A single Function1 whose behavior is fixed by the id given at construction. Each case casts its
 * argument to the type it expects and throws ClassCastException on any other. Cases 1, 4, 14, 15,
 * 19 and 20 hand a new CompositeLambda to a scope, pairing 1→3, 4→5, 14→13, 15→12, 19→16 and
 * 20→21. Other cases set a flag, add layers to a builder, do integer arithmetic or inspect
 * navigation destinations. Cases that only act return Unit.
 */
package app.ui4

import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavDestination
import app.compose.core.a_2
import app.compose.core.o_2
import app.compose.core.u_2
import j1.e_2
import w3.d0_2
import z3.b_2

internal class CompositeLambda(private val id: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val unit = Unit
        when (id) {
            // Integer division truncates toward zero, so 7 gives 3 and -7 gives -3.
            0 -> return (value as Int) / 2
            1 -> {
                val scope = value as o_2
                scope.f(CompositeLambda(3))
                return unit
            }
            2 -> {
                val scope = value as o_2
                scope.a(u_2.c)
                return unit
            }
            3 -> {
                val focus = value as a_2
                focus.b = true
                return unit
            }
            4 -> {
                val scope = value as o_2
                scope.f(CompositeLambda(5))
                return unit
            }
            5 -> {
                val focus = value as a_2
                focus.b = true
                return unit
            }
            6 -> {
                val builder = value as e_2
                builder.sun(24.0f, 24.0f, 8.0f, 12.5f, 17.0f, 2.6f)
                builder.defaultCloud(4.0f, 6.0f, ThemeColors.cloud)
                return unit
            }
            7 -> {
                val builder = value as e_2
                builder.defaultCloud(0.0f, -6.0f, cloudGlow)
                builder.path("M34 42 L27 51 H33 L29 59 L39 48 H33 L37 42 Z", sunColor, 1.5f, sunColor)
                return unit
            }
            8 -> {
                val builder = value as e_2
                builder.defaultCloud(0.0f, -6.0f, cloudGlow)
                // Each pair becomes one path string, and Float interpolation keeps the .0. For
                // example, (23, 47) yields "M23.0 47.0 V55.0 M19.5 49.0 L26.5 53.0 M19.5 53.0
                // L26.5 49.0".
                listOf(23.0f to 47.0f, 33.0f to 51.0f, 43.0f to 47.0f).forEach { (x, y) ->
                    builder.path(
                        "M$x $y V${y + 8.0f} M${x - 3.5f} ${y + 2.0f} L${x + 3.5f} ${y + 6.0f} M${x - 3.5f} ${y + 6.0f} L${x + 3.5f} ${y + 2.0f}",
                        ThemeColors.rain,
                        2.4f,
                    )
                }
                return unit
            }
            9 -> {
                val builder = value as e_2
                builder.path("M10 26 H38 A7 7 0 1 0 31 19", moonColor)
                val fog = ThemeColors.fog
                builder.path("M10 36 H48 A7 7 0 1 1 41 43", fog)
                builder.path("M16 46 H30", fog)
                return unit
            }
            10 -> {
                val builder = value as e_2
                builder.path("M38 14 A19 19 0 1 0 50 40 A15 15 0 0 1 38 14 Z", ThemeColors.moon, glow = rainGlow)
                builder.path("M48 14 V20 M45 17 H51", moonColor, 2.4f)
                return unit
            }
            11 -> {
                val builder = value as e_2
                builder.path("M30 10 A14 14 0 1 0 40 30 A11 11 0 0 1 30 10 Z", ThemeColors.moon, 2.8f, rainGlow)
                builder.defaultCloud(4.0f, 8.0f, ThemeColors.cloud)
                return unit
            }
            // Ids 12 and 13 share this body. The flag is set only while pendingRequests is zero or
            // below; otherwise the argument is left unchanged.
            12, 13 -> {
                val scope = value as a_2
                if (requestCounters.pendingRequests.value <= 0) {
                    scope.b = true
                }
                return unit
            }
            14 -> {
                val scope = value as o_2
                scope.f(CompositeLambda(13))
                return unit
            }
            15 -> {
                val scope = value as o_2
                scope.f(CompositeLambda(12))
                return unit
            }
            16 -> {
                val scope = value as a_2
                scope.b = true
                return unit
            }
            17 -> {
                // Negating Int.MIN_VALUE overflows and returns Int.MIN_VALUE itself.
                val mt = value as Int
                return -mt
            }
            18 -> {
                val mt = value as Int
                return -mt
            }
            19 -> {
                val scope = value as o_2
                scope.f(CompositeLambda(16))
                return unit
            }
            20 -> {
                val scope = value as o_2
                scope.f(CompositeLambda(21))
                return unit
            }
            21 -> {
                val scope = value as a_2
                scope.b = true
                return unit
            }
            // There is no cast here, so any argument, including null, is accepted.
            22 -> {
                return unit
            }
            23 -> {
                val scope = value as CreationExtras
                // A new SavedStateHandle is created from the extras on every call and passed to
                // b_2.
                return b_2(scope.createSavedStateHandle())
            }
            24, 25 -> {
                val destination = value as NavDestination
                // This returns the parent graph only when this destination is that graph's start
                // destination. A root destination or a non-start child yields null.
                return destination.parent?.takeIf { it.startDestinationId == destination.id }
            }
            26 -> {
                val navOptions = value as d0_2
                navOptions.c = true
                return unit
            }
            else -> {
                // Every id not matched above, including negatives, lands here, requires a
                // NavDestination and returns its numeric id.
                val destination = value as NavDestination
                return destination.id
            }
        }
    }
}
