package app.catalog

import q.m1_2
import coroutines.d1_2

internal class ScrollAnimationLambda(val mode: Int, val state: m1_2) {
    suspend operator fun invoke() {
        // 2 a 5: desplazamientos fijos; el resto desplaza según la posición actual.
        when (mode) {
            // Modes 2 and 3, and 4 and 5, are mirrored pairs: same magnitude, opposite sign.
            2 -> d1_2.c(state, 180.0f)
            3 -> d1_2.c(state, -180.0f)
            4 -> d1_2.c(state, 160.0f)
            5 -> d1_2.c(state, -160.0f)
            else -> d1_2.g(state, 0 - state.a.g())
        }
    }
}
