/*
 * Serializes `ContentDetailDest`, whose descriptor lists `contentId` then `contentType`. Writing
 * is delegated to the class itself. Reading walks the indices the decoder returns, stores the Int
 * or String at that position, and sets one bit per field. It then builds the object from the mask
 * and both values.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.ContentDetailDest
import app.ui.h_2
import app.ui.i_2
import k9.a_2
import k9.b_2
import m9.g
import o9.b0_2
import o9.b1_2
import o9.i0_2
import o9.o1_2
import o9.z0_2

/**
 * Serializador de `ContentDetailDest`.
 */
object ContentDetailDestSerializer : b0_2<ContentDetailDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.ContentDetailDest", this, 2)
            .apply {
                h("contentId", false)
                h("contentType", false)
            }

    override fun a(encoder: i_2, value: ContentDetailDest) {
        ContentDetailDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): ContentDetailDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var contentId = 0
        var contentType: String? = null
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    contentId = decoder.c()
                    // Bit 1 marks index 0 and bit 2 marks index 1, so reading both yields 1 or 2 =
                    // 3. If only `contentType` arrives, the mask is 2 and `contentId` stays 0.
                    seen = seen or 1
                }
                1 -> {
                    contentType = decoder.e(descriptor)
                    seen = seen or 2
                }
                else -> throw b_2(index)
            }
        }
        return ContentDetailDest(seen, contentId, contentType, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    override fun d(): Array<a_2<*>> = arrayOf(i0_2.a, o1_2.a)

    override fun e(): g = descriptor
}
