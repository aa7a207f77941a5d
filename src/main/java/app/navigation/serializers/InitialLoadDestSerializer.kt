/*
 * Serializes `InitialLoadDest`, which carries two Boolean flags, `trasActivar` and `alIniciar`, in
 * that order. Encoding goes through the class's own write method with the shared descriptor.
 * Decoding reads indices until -1, casts each value to Boolean, and ORs one bit per field into a
 * mask.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.InitialLoadDest
import app.ui.h_2
import app.ui.i_2
import k9.a_2
import k9.b_2
import m9.g
import o9.b0_2
import o9.b1_2
import o9.f_2
import o9.z0_2

/**
 * Serializador de `InitialLoadDest`.
 */
object InitialLoadDestSerializer : b0_2<InitialLoadDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.InitialLoadDest", this, 2)
            .apply {
                h("trasActivar", true)
                h("alIniciar", true)
            }

    override fun a(encoder: i_2, value: InitialLoadDest) {
        InitialLoadDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): InitialLoadDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var trasActivar = false
        var alIniciar = false
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    trasActivar = decoder.f() as Boolean
                    seen = seen or 1
                }
                1 -> {
                    alIniciar = decoder.f() as Boolean
                    // The order of the h calls, the indices here and the two entries of d() must
                    // stay in step. For example, reading only `alIniciar` gives mask 2 and leaves
                    // `trasActivar` false.
                    seen = seen or 2
                }
                else -> throw b_2(index)
            }
        }
        return InitialLoadDest(seen, trasActivar, alIniciar, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    override fun d(): Array<a_2<*>> = arrayOf(f_2.a, f_2.a)

    override fun e(): g = descriptor
}
