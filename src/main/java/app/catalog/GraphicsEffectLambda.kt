/*
 * Runs one routine on its argument, chosen by kind, with active switching each routine between a
 * full form and a dimmed or reduced one. Kinds 0 to 4 cast the argument to a scope type, make
 * calls on it and return Unit. Any other kind increments shared request counters and returns a
 * CounterDecrementTask. Pairs of floats travel as one Long, with the first float's bits in the
 * high 32 bits and the second's in the low 32 bits.
 */
package app.catalog

import app.ui3.m_2
import android.graphics.DashPathEffect
import app.ui4.ColorUtils
import app.ui4.CounterDecrementTask
import app.ui4.RequestCounters
import d1.h0_2
import d1.j_2
import d1.s_2
import f1.d_2
import f1.g
import k0.i0_2
import v1.e0_2
import v4.r_2

/**
 * Bloques de graphicsLayer, drawWithContent, drawBehind y DisposableEffect, elegidos por [kind].
 */
class GraphicsEffectLambda(
    private val active: Boolean,
    private val kind: Int,
) : (Any) -> Any {
    /**
     * Each branch casts obj to the type it expects, so a mismatched kind and argument throws
     * ClassCastException.
     */
    override fun invoke(obj: Any): Any = when (kind) {
        0 -> {
            (obj as h0_2) // GraphicsLayerScope
            // Passes 1.0 when active and 0.5 otherwise.
            obj.b(if (active) 1.0f else 0.5f)
            Unit
        }
        1 -> {
            val dScope = obj as e0_2
            val size = dScope.d
            // This call comes before the active check, so it runs in both states.
            dScope.b()
            if (active) {
                val t = dScope.T(3.5f)
                // The two Longs pack (-t, -t) and (high float of size.c() + 2t, low float + 2t),
                // so the stroke extends t past every edge; with t 7 and a high float of 100, the
                // packed x is 114.
                d_2.e0(
                    dScope, ColorUtils.currentColor(),
                    ((-t).toRawBits().toLong() shl 32) or ((-t).toRawBits().toLong() and 4294967295L),
                    ((Float.fromBits((size.c() shr 32).toInt()) + t * 2).toRawBits().toLong() shl 32) or ((Float.fromBits((size.c() and 4294967295L).toInt()) + t * 2).toRawBits().toLong() and 4294967295L),
                    (dScope.T(9.0f).toRawBits().toLong() shl 32) or (dScope.T(9.0f).toRawBits().toLong() and 4294967295L),
                    g(dScope.T(1.5f), 0.0f, 0, 0, null, 30), 224
                )
            }
            Unit
        }
        2 -> {
            val dScope = obj as d_2
            if (active) {
                // With a size of 200 high and 100 low, the packed point is (100, 42) and the
                // radius argument is 90.
                d_2.o0(
                    dScope,
                    m_2.w(
                        r_2.N(arrayOf(s_2(s_2.b(ColorUtils.currentColor(), 0.05f)), s_2(s_2.f))),
                        ((Float.fromBits((dScope.c() shr 32).toInt()) * 0.5f).toRawBits().toLong() shl 32) or ((Float.fromBits((dScope.c() and 4294967295L).toInt()) * 0.42f).toRawBits().toLong() and 4294967295L),
                        Float.fromBits((dScope.c() shr 32).toInt()) * 0.45f, 8
                    ), 0L, 0L, 0.0f, null, 126
                )
            }
            Unit
        }
        // Takes the same steps as kind 1.
        3 -> {
            val dScope = obj as e0_2
            val size = dScope.d
            dScope.b()
            if (active) {
                val t = dScope.T(3.5f)
                d_2.e0(
                    dScope, ColorUtils.currentColor(),
                    ((-t).toRawBits().toLong() shl 32) or ((-t).toRawBits().toLong() and 4294967295L),
                    ((Float.fromBits((size.c() shr 32).toInt()) + t * 2).toRawBits().toLong() shl 32) or ((Float.fromBits((size.c() and 4294967295L).toInt()) + t * 2).toRawBits().toLong() and 4294967295L),
                    (dScope.T(9.0f).toRawBits().toLong() shl 32) or (dScope.T(9.0f).toRawBits().toLong() and 4294967295L),
                    g(dScope.T(1.5f), 0.0f, 0, 0, null, 30), 224
                )
            }
            Unit
        }
        4 -> {
            val dScope = obj as e0_2
            val size = dScope.d
            dScope.b()
            // The color is computed in both states: the current color when active, otherwise s_2.b
            // of it with 0.35. Only the dashed stroke below uses it.
            val color = if (active) ColorUtils.currentColor() else s_2.b(ColorUtils.currentColor(), 0.35f)
            if (active) {
                val t = dScope.T(3.5f)
                d_2.e0(
                    dScope, ColorUtils.currentColor(),
                    ((-t).toRawBits().toLong() shl 32) or ((-t).toRawBits().toLong() and 4294967295L),
                    ((Float.fromBits((size.c() shr 32).toInt()) + t * 2).toRawBits().toLong() shl 32) or ((Float.fromBits((size.c() and 4294967295L).toInt()) + t * 2).toRawBits().toLong() and 4294967295L),
                    (dScope.T(9.0f).toRawBits().toLong() shl 32) or (dScope.T(9.0f).toRawBits().toLong() and 4294967295L),
                    g(dScope.T(1.5f), 0.0f, 0, 0, null, 30), 224
                )
            }
            // This stroke is drawn in both states, with dash intervals of T(4) and T(3) and no
            // phase offset.
            val t = dScope.T(6.0f)
            d_2.e0(
                dScope, color, 0L, 0L,
                (t.toRawBits().toLong() shl 32) or (t.toRawBits().toLong() and 4294967295L),
                g(dScope.T(0.75f), 0.0f, 0, 0, j_2(DashPathEffect(floatArrayOf(dScope.T(4.0f), dScope.T(3.0f)), 0.0f)), 14), 230
            )
            Unit
        }
        else -> {
            obj as i0_2
            val activeRequests = RequestCounters.activeRequests
            // Retries until h(value, value + 1) returns true, re-reading the value on each pass.
            do {
                val value = activeRequests.value
            } while (!activeRequests.h(value, value + 1))
            if (active) {
                // The pending counter is incremented only when active.
                val pending = RequestCounters.pendingRequests
                do {
                    val value2 = pending.value
                } while (!pending.h(value2, value2 + 1))
            }
            // The returned task receives the same active flag.
            CounterDecrementTask(active)
        }
    }
}
