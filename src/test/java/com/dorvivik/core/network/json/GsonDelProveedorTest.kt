package com.dorvivik.core.network.json

import com.dorvivik.core.model.UpstreamSeriesInfo
import com.dorvivik.core.model.UpstreamVodStream
import com.google.gson.reflect.TypeToken
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Test

/** The provider's lists and series cards are read tolerantly: what doesn't fit is skipped and told. */
class GsonDelProveedorTest {
    private val avisos = ArrayList<Pair<String, Int>>()
    private val gson = GsonDelProveedor.crear { tipo, n -> avisos += tipo to n }

    @Test
    fun listsDropTheItemsThatDoNotFitAndSayHowMany() {
        val json = """[{"stream_id":1,"name":"a"},{"stream_id":"x"},{"stream_id":3,"name":"c"}]"""
        val lista: List<UpstreamVodStream> = gson.fromJson(json, object : TypeToken<List<UpstreamVodStream>>() {}.type)
        assertEquals(listOf(1, 3), lista.map { it.streamId })
        assertEquals(listOf("UpstreamVodStream" to 1), avisos)

        val continuo = GsonDelProveedor.ListaEnContinuo(gson, StringReader(json), UpstreamVodStream::class.java, "peliculas") { t, n -> avisos += t to n }
        // A page holds that many readable items: the broken one doesn't take a place.
        assertEquals(listOf(1, 3), continuo.siguientes(2).map { it.streamId })
        assertEquals(emptyList<UpstreamVodStream>(), continuo.siguientes(2))
        assertEquals("peliculas" to 1, avisos.last())
        // A body that is not a list (an error object) reads as an empty list.
        assertEquals(0, GsonDelProveedor.ListaEnContinuo(gson, StringReader("""{"user_info":{"auth":0}}"""), UpstreamVodStream::class.java, "peliculas") { _, _ -> }.siguientes(5).size)
    }

    @Test
    fun aSeriesCardKeepsTheChaptersThatCanBeRead() {
        val json = """{"info":[],"seasons":[{"season_number":1}],"episodes":{"1":[{"id":"11","episode_num":1},{"id":"12","episode_num":"dos"},{"episode_num":"tres"}],"2":"roto"}}"""
        val info = gson.fromJson(json, UpstreamSeriesInfo::class.java)
        assertEquals(null, info.info)
        assertEquals(listOf("11", "12"), info.episodes!!["1"]!!.map { it.id })
        assertEquals(Triple(1, 1, "episodes[1][1].episode_num"), Triple(info.episodiosSaltados, info.fichasRescatadas, info.primerCampoRaro))
    }
}
