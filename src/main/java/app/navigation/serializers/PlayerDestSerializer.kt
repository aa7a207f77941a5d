/*
 * Serializes `PlayerDest`, a destination with eight fields: stream URL, title, content and episode
 * identifiers, season and episode numbers, and `inicio`. The descriptor fixes their order, and the
 * decode `when`, the mask bits and the d() array all follow that order by position. Decoding reads
 * indices until -1, stores the String or Int at each position, and ORs a power of two per field.
 * It then passes the mask and all eight values to the constructor.
 */
package app.navigation.serializers

import com.dorvivik.core.navigation.PlayerDest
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
 * Serializador de `PlayerDest`.
 */
object PlayerDestSerializer : b0_2<PlayerDest> {
    private val descriptor: g =
        b1_2("com.dorvivik.core.navigation.PlayerDest", this, 8)
            .apply {
                // Only `streamUrl` is declared with false as the second argument; the other seven
                // use true.
                h("streamUrl", false)
                h("title", true)
                h("contentId", true)
                h("contentType", true)
                h("episodeId", true)
                h("seasonNumber", true)
                h("episodeNumber", true)
                h("inicio", true)
            }

    override fun a(encoder: i_2, value: PlayerDest) {
        PlayerDest.`write$Self$navigation_release`(value, encoder, descriptor)
    }

    override fun b(decoder: h_2): PlayerDest {
        var index: Int
        // Máscara de los campos leídos
        var seen = 0
        var streamUrl: String? = null
        var title: String? = null
        var contentId = 0
        var contentType: String? = null
        var episodeId = 0
        var seasonNumber = 0
        var episodeNumber = 0
        var inicio: String? = null
        var flag = true
        while (flag) {
            index = decoder.a(descriptor)
            when (index) {
                -1 -> flag = false
                0 -> {
                    streamUrl = decoder.e(descriptor)
                    seen = seen or 1
                }
                1 -> {
                    title = decoder.e(descriptor)
                    seen = seen or 2
                }
                2 -> {
                    contentId = decoder.c()
                    // Bit values follow 1 shl index, so index 2 sets 0x4 and index 7 sets 0x80.
                    // Reading `streamUrl`, `episodeId` and `inicio` gives 0x1 or 0x10 or 0x80 =
                    // 0x91.
                    seen = seen or 0x4
                }
                3 -> {
                    contentType = decoder.e(descriptor)
                    seen = seen or 0x8
                }
                4 -> {
                    episodeId = decoder.c()
                    seen = seen or 0x10
                }
                5 -> {
                    seasonNumber = decoder.c()
                    seen = seen or 0x20
                }
                6 -> {
                    episodeNumber = decoder.c()
                    seen = seen or 0x40
                }
                7 -> {
                    inicio = decoder.e(descriptor)
                    seen = seen or 0x80
                }
                else -> throw b_2(index)
            }
        }
        return PlayerDest(seen, streamUrl, title, contentId, contentType, episodeId, seasonNumber, episodeNumber, inicio, null)
    }

    override fun c(): Array<a_2<*>> = z0_2.b

    /**
     * Positions match the field types: o1_2.a for the four String fields (0, 1, 3, 7) and i0_2.a
     * for the four Int fields (2, 4, 5, 6).
     */
    override fun d(): Array<a_2<*>> = arrayOf(
        o1_2.a, o1_2.a, i0_2.a, o1_2.a,
        i0_2.a, i0_2.a, i0_2.a, o1_2.a,
    )

    override fun e(): g = descriptor
}
