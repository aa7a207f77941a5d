/*
 * Serializes `DiagnosticoDest`, a destination with one Boolean field, `automatico`. Encoding is
 * delegated to the class's write method. Decoding reads indices until -1 and sets mask bit 1 when
 * the field is present.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.DiagnosticoDest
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
 * Serializador de `DiagnosticoDest`.
 */
object DiagnosticoDestSerializer : b0_2<DiagnosticoDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.DiagnosticoDest", this, 1)
            .apply {
                h("automatico", true)
            }

    override fun a(encoder: i_2, value: DiagnosticoDest) {
        DiagnosticoDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): DiagnosticoDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var automatico = false
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    // The value from decoder.f() is cast, so anything that is not a Boolean fails
                    // here with ClassCastException. An absent field leaves `automatico` false and
                    // the mask 0.
                    automatico = decoder.f() as Boolean
                    seen = 1
                }
                else -> throw b_2(index)
            }
        }
        return DiagnosticoDest(seen, automatico, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    override fun d(): Array<a_2<*>> = arrayOf(f_2.a)

    override fun e(): g = descriptor
}
