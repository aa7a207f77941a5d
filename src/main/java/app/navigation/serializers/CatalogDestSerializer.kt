/*
 * Converts `CatalogDest` to and from an encoded form using one descriptor with a single field,
 * `filter`. Encoding is handed to the class's own write method. Decoding loops over field indices
 * from the decoder until -1, keeps the last value read, and records in a bit mask whether the
 * field appeared.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.CatalogDest
import app.ui.h_2
import app.ui.i_2
import k9.a_2
import k9.b_2
import m9.g
import o9.b0_2
import o9.b1_2
import o9.o1_2
import o9.z0_2

/**
 * Serializador de `CatalogDest`.
 */
object CatalogDestSerializer : b0_2<CatalogDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.CatalogDest", this, 1)
            .apply {
                h("filter", true)
            }

    override fun a(encoder: i_2, value: CatalogDest) {
        CatalogDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): CatalogDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var filter: String? = null
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    filter = decoder.e(descriptor)
                    // The mask is assigned rather than OR'ed because bit 1 is the only bit. A
                    // repeated index overwrites `filter` and leaves the mask at 1.
                    seen = 1
                }
                else -> throw b_2(index)
            }
        }
        return CatalogDest(seen, filter, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    override fun d(): Array<a_2<*>> = arrayOf(o1_2.a)

    override fun e(): g = descriptor
}
