/*
 * Renders a titled list of items in one of two ways, fixed when the object is built. The (items,
 * title) constructor sets kind 0. That path lays out the list through UiComponents.itemList,
 * followed by a hint line about asking for renewal from Mi cuenta. The (ignored, title, items)
 * constructor sets kind 1, which hands title and items to DetailScreenParts.sectionList. Both
 * paths need p1 to be the composer and p2 an Int; otherwise the casts throw ClassCastException
 * before anything is emitted.
 */
package app.ui2

import app.catalog.DetailScreenParts
import app.shared.SharedCalls
import app.ui4.ColorPalette
import app.ui4.TextComposables
import app.ui4.UiComponents

// kind 0 muestra la lista con el aviso de renovación; el resto delega en DetailScreenParts.
class RenewalNotice : Function2<Any?, Any?, Unit> {
    /**
     * Only 0 or 1, decided by which constructor ran. The Int given to the three-argument
     * constructor never changes it.
     */
    val kind: Int
    val title: String
    val items: List<*>

    constructor(ignored: Int, title: String, items: List<*>) {
        this.kind = 1
        this.title = title
        this.items = items
    }

    override fun invoke(p1: Any?, p2: Any?): Unit {
        when (kind) {
            0 -> {
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                // Only bits 0 and 1 are read. intValue=2 masks to 2 and gives false, while 0, 1 or
                // 3 give true.
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    val columnPolicy = v.t_2.a(v.i_2.b, w0.b_2.m, composer, 0)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val modifier = w0.j_2.a
                    val materialized = w0.n_2.b(composer, modifier)
                    val factory = v1.e_2.b
                    composer.c0()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.m0()
                    }
                    k0.b_2.p(columnPolicy, composer, v1.e_2.e)
                    k0.b_2.p(localMap, composer, v1.e_2.d)
                    val setHash = v1.e_2.f
                    if (composer.O || composer.M() != keyHash) {
                        SharedCalls.updateKeyHash(keyHash, composer, keyHash, setHash)
                    }
                    k0.b_2.p(materialized, composer, v1.e_2.c)
                    // The list is emitted before the hint, so the hint follows the list inside the
                    // column built with columnPolicy.
                    UiComponents.itemList(items, title, null, composer, 48, 8)
                    r0.c_2.e(composer, androidx.compose.foundation.layout.d_2.e(modifier, 10))
                    TextComposables.styledText(
                        "Tambi\u00e9n puedes pedir la renovaci\u00f3n desde Mi cuenta.", null, ColorPalette.hint,
                        android.support.v4.media.session.c_2.K(9.5), null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, null, null, composer, 3462, 0, 262130,
                    )
                    composer.p(true)
                } else {
                    composer.S()
                }
                return Unit
            }
            else -> {
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                // p2 is cast to Int but not forwarded. sectionList receives the flags built by
                // k0.b_2.r(1) instead.
                val flags = k0.b_2.r(1)
                DetailScreenParts.sectionList(title, items, m, flags)
                return Unit
            }
        }
    }

    /**
     * This items-first constructor is the only way to reach kind 0.
     */
    constructor(items: List<*>, title: String) {
        this.kind = 0
        this.items = items
        this.title = title
    }
}
