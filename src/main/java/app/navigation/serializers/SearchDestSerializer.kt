/*
 * Serializes `SearchDest`, whose one String field is `scope`. Writing is delegated to the class's
 * write method. Reading loops on decoder indices until -1, throws b_2 for any index but 0, and
 * records presence in bit 1 of the mask.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.SearchDest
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
 * Serializador de `SearchDest`.
 */
object SearchDestSerializer : b0_2<SearchDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.SearchDest", this, 1)
            .apply {
                h("scope", true)
            }

    override fun a(encoder: i_2, value: SearchDest) {
        SearchDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): SearchDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var scope: String? = null
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    scope = decoder.e(descriptor)
                    // A repeated `scope` entry overwrites the earlier value. An absent one leaves
                    // `scope` null and the mask 0.
                    seen = 1
                }
                else -> throw b_2(index)
            }
        }
        return SearchDest(seen, scope, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    override fun d(): Array<a_2<*>> = arrayOf(o1_2.a)

    override fun e(): g = descriptor
}
