/*
 * Acts as a one-argument callback in two modes fixed by the constructor used. Kind 0 forwards a
 * selected ResultadoBusqueda, together with the stored search inputs, to selectResult. Kind 1
 * builds a content transform for a navigation change. The private constructor keeps both modes in
 * shared untyped fields, so each mode casts them back, and passing the other mode's argument type
 * fails at a cast.
 */
package app.search

import com.dorvivik.core.network.cache.ResultadoBusqueda
import com.dorvivik.feature.search.SearchViewModel
import k0.d1_2
import k0.v2_2

class SearchResultHandler private constructor(
    private val kind: Int,
    private val input: Any,
    private val model: Any,
    private val onResult: (Any?) -> Any?,
    private val callback: Function<*>,
    private val state: d1_2,
    private val extra: Any,
    private val flow: v2_2,
) : (Any?) -> Any? {

    constructor(
        input: String,
        model: SearchViewModel,
        onResult: (Any?) -> Any?,
        callback: (Any?, Any?) -> Any?,
        state: d1_2,
        extra: d1_2,
        flow: d1_2,
    ) : this(0, input, model, onResult, callback, state, extra, flow)

    constructor(
        input: m.b0_2,
        model: x3.i_2,
        onResult: (Any?) -> Any?,
        callback: (Any?) -> Any?,
        extra: (Any?) -> Any?,
        flow: v2_2,
        state: d1_2,
    ) : this(1, input, model, onResult, callback, state, extra, flow)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            selectResult(
                model = model as SearchViewModel,
                onResult = onResult,
                callback = callback as (Any?, Any?) -> Any?,
                state = state,
                extra = extra as d1_2,
                flow = flow as d1_2,
                nombreIntencion = input as String,
                selected = p1 as ResultadoBusqueda,
            )
            // The result of selectResult is discarded; this mode always returns Unit.
            Unit
        }

        else -> contentTransform(p1)
    }

    // Orders the target entry's z-index relative to the initial entry while both are visible.
    @Suppress("UNCHECKED_CAST")
    private fun contentTransform(p1: Any?): Any? {
        val zIndices = input as m.b0_2
        val navigator = model as x3.i_2
        val exitTransition = callback as (Any?) -> Any?
        val sizeTransform = extra as (Any?) -> Any?
        val scope = p1 as o.p_2
        val contains = (flow.value as List<*>).contains(scope.b())
        var zIndex = 0.0f
        val transform: o.z_2
        if (contains) {
            val initialId = (scope.b() as w3.j_2).i
            val index = zIndices.c(initialId)
            // Example: if the initial entry's stored value is 2.0 and the target differs, the
            // target gets 3.0 when navigator.c and state are both false, and 1.0 otherwise. An
            // initial entry with no stored value is recorded as 0.0 and counts from 0.0.
            if (index >= 0) {
                zIndex = zIndices.c[index]
            } else {
                zIndices.e(initialId, 0.0f)
            }
            if ((scope.c() as w3.j_2).i != (scope.b() as w3.j_2).i) {
                if (!(navigator.c.value as Boolean) && !(state.value as Boolean)) {
                    zIndex += 1.0f
                } else {
                    zIndex -= 1.0f
                }
            }
            // Storing the target's value lets the next transition, where this entry is the initial
            // one, start from it. A forward chain A to B to C gives B 1.0 and then C 2.0.
            zIndices.e((scope.c() as w3.j_2).i, zIndex)
            val enter = onResult(scope) as o.m0_2
            val exit = exitTransition(scope) as o.n0_2
            val size = sizeTransform(scope) as o.t0_2
            transform = o.z_2(enter, exit, zIndex, size)
        } else {
            val size = o.t0_2(o.h_2.e)
            transform = o.z_2(o.m0_2.b, o.n0_2.b, 0.0f, size)
        }
        return transform
    }
}
