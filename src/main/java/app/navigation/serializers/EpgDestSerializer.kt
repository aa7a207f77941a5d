/*
 * Serializes `EpgDest` with a single Int field, `channelId`, described under the class's full
 * name. The decode loop stops on -1, throws b_2 with any index other than 0, and hands the mask
 * and value to the constructor.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.EpgDest
import app.ui.h_2
import app.ui.i_2
import k9.a_2
import k9.b_2
import m9.g
import o9.b0_2
import o9.b1_2
import o9.i0_2
import o9.z0_2

/**
 * Serializador de `EpgDest`.
 */
object EpgDestSerializer : b0_2<EpgDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.EpgDest", this, 1)
            .apply {
                h("channelId", true)
            }

    override fun a(encoder: i_2, value: EpgDest) {
        EpgDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): EpgDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var channelId = 0
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    // With no `channelId` entry, the value stays 0 and the mask 0, so a decoded
                    // channel 0 differs from a missing one only by the mask.
                    channelId = decoder.c()
                    seen = 1
                }
                else -> throw b_2(index)
            }
        }
        return EpgDest(seen, channelId, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    override fun d(): Array<a_2<*>> = arrayOf(i0_2.a)

    override fun e(): g = descriptor
}
