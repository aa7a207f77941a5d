/*
 * Serializes `VerTodosDest`, a destination with four String fields: `filter`, `pestana`, `fila`
 * and `titulo`. Each is declared with false as the h flag, unlike the `filter` of `CatalogDest`.
 * Encoding is delegated to the class itself. Decoding reads indices until -1, stores the String at
 * that position, and ORs 1 shl index into the mask before building the object.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.VerTodosDest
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
 * Serializador de `VerTodosDest`.
 */
object VerTodosDestSerializer : b0_2<VerTodosDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.VerTodosDest", this, 4)
            .apply {
                h("filter", false)
                h("pestana", false)
                h("fila", false)
                h("titulo", false)
            }

    override fun a(encoder: i_2, value: VerTodosDest) {
        VerTodosDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): VerTodosDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var filter: String? = null
        var pestana: String? = null
        var fila: String? = null
        var titulo: String? = null
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    filter = decoder.e(descriptor)
                    seen = seen or 1
                }
                1 -> {
                    pestana = decoder.e(descriptor)
                    seen = seen or 2
                }
                2 -> {
                    fila = decoder.e(descriptor)
                    seen = seen or 4
                }
                3 -> {
                    titulo = decoder.e(descriptor)
                    // Index 3 sets 8, so a stream with all four fields gives 1 or 2 or 4 or 8 =
                    // 15. One carrying only `fila` and `titulo` gives 12 and leaves `filter` and
                    // `pestana` null.
                    seen = seen or 8
                }
                else -> throw b_2(index)
            }
        }
        return VerTodosDest(seen, filter, pestana, fila, titulo, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    override fun d(): Array<a_2<*>> = arrayOf(o1_2.a, o1_2.a, o1_2.a, o1_2.a)

    override fun e(): g = descriptor
}
