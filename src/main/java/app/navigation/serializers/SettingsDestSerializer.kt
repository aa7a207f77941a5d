/*
 * Serializes `SettingsDest`, which holds a single String field, `apartado`. The class's write
 * method does the encoding with this descriptor. Decoding loops over the indices the decoder
 * returns, stops on -1, and rejects any index other than 0 by throwing b_2.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.SettingsDest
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
 * Serializador de `SettingsDest`.
 */
object SettingsDestSerializer : b0_2<SettingsDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.SettingsDest", this, 1)
            .apply {
                h("apartado", true)
            }

    override fun a(encoder: i_2, value: SettingsDest) {
        SettingsDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): SettingsDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var apartado: String? = null
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    apartado = decoder.e(descriptor)
                    // Plain assignment is enough because bit 1 is the only mask bit. Without the
                    // entry, `apartado` stays null and the mask 0.
                    seen = 1
                }
                else -> throw b_2(index)
            }
        }
        return SettingsDest(seen, apartado, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    override fun d(): Array<a_2<*>> = arrayOf(o1_2.a)

    override fun e(): g = descriptor
}
