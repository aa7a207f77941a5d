package com.dorvivik.core.network.json

import com.dorvivik.core.model.UpstreamSeason
import com.dorvivik.core.model.UpstreamSeriesInfo
import com.dorvivik.core.model.UpstreamVodInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.Closeable
import java.io.Reader
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType

/**
 * El Gson de las respuestas del proveedor: una lista de sus modelos con elementos que no encajan
 * se lee sin ellos (y se avisa cuántos), y los capítulos de una serie se leen con
 * [LecturaTolerante].
 */
object GsonDelProveedor {

    private const val PAQUETE_DE_MODELOS = "com.dorvivik.core.model."

    fun crear(alSaltarse: (String, Int) -> Unit): Gson = GsonBuilder()
        .registerTypeAdapterFactory(ListasTolerantes(alSaltarse))
        .registerTypeAdapterFactory(SeriesTolerantes)
        .registerTypeAdapterFactory(PeliculasRetiradas)
        .create()

    /** Lists whose elements are the provider's models drop the elements that don't fit. */
    private class ListasTolerantes(private val alSaltarse: (String, Int) -> Unit) : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (!List::class.java.isAssignableFrom(type.rawType)) return null
            val argumento = (type.type as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
            // Kotlin may hand List<out T> over as List<? extends T>.
            val elemento = ((argumento as? WildcardType)?.upperBounds?.firstOrNull() ?: argumento) as? Class<*>
                ?: return null
            if (!elemento.name.startsWith(PAQUETE_DE_MODELOS)) return null
            val delegado = gson.getDelegateAdapter(this, type)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = delegado.write(out, value)

                @Suppress("UNCHECKED_CAST")
                override fun read(reader: JsonReader): T? {
                    val bruto = JsonParser.parseReader(reader)
                    if (bruto.isJsonNull) return null
                    val (validos, saltados) = LecturaTolerante.lista(bruto, gson, elemento as Class<Any?>)
                    if (saltados > 0) alSaltarse(elemento.simpleName, saltados)
                    return validos as T
                }
            }
        }
    }

    /** get_series_info: info and seasons when they fit, chapters rescued one by one. */
    private object SeriesTolerantes : TypeAdapterFactory {
        @Suppress("UNCHECKED_CAST")
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (type.rawType != UpstreamSeriesInfo::class.java) return null
            val delegado = gson.getDelegateAdapter(this, type)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = delegado.write(out, value)

                override fun read(reader: JsonReader): T? {
                    val bruto = JsonParser.parseReader(reader)
                    // A series the provider no longer has comes as [] (SigueEnElCatalogo's NO_EXISTE): no info, no episodes.
                    if (!bruto.isJsonObject) return UpstreamSeriesInfo(null, null, null) as T
                    val o = bruto.asJsonObject
                    val rescate = LecturaTolerante.episodios(o.get("episodes"), gson)
                    val temporadas = o.get("seasons")?.takeIf { it.isJsonArray }
                        ?.let { LecturaTolerante.lista(it, gson, UpstreamSeason::class.java as Class<UpstreamSeason?>).first }
                    return UpstreamSeriesInfo(
                        info = LecturaTolerante.fichaONada(o.get("info"), gson, UpstreamSeriesInfo.Info::class.java as Class<UpstreamSeriesInfo.Info?>),
                        seasons = temporadas,
                        episodes = rescate.episodios.takeIf { o.get("episodes")?.isJsonObject == true },
                        episodiosSaltados = rescate.episodiosSaltados,
                        fichasRescatadas = rescate.fichasRescatadas,
                        primerCampoRaro = rescate.primerCampoRaro,
                    ) as T
                }
            }
        }
    }

    /** get_vod_info: a film the provider no longer has comes as [] too (as a series does): no info, no file. */
    private object PeliculasRetiradas : TypeAdapterFactory {
        @Suppress("UNCHECKED_CAST")
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            if (type.rawType != UpstreamVodInfo::class.java) return null
            val delegado = gson.getDelegateAdapter(this, type)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = delegado.write(out, value)

                override fun read(reader: JsonReader): T? = JsonParser.parseReader(reader)
                    .let { if (it.isJsonObject) delegado.fromJsonTree(it) else UpstreamVodInfo(null, null) as T }
            }
        }
    }

    /**
     * Una lista JSON del proveedor leída elemento a elemento del cuerpo: [siguientes] da hasta n
     * elementos más (vacío al acabar); los que no encajan en el modelo se saltan y se avisan al
     * terminar la lista.
     */
    class ListaEnContinuo<T>(
        private val gson: Gson,
        fuente: Reader,
        private val clase: Class<T>,
        private val tipo: String,
        private val alSaltarse: (String, Int) -> Unit,
    ) : Closeable {
        private val lector = JsonReader(fuente)
        private var empezada = false
        private var acabada = false
        private var saltados = 0

        fun siguientes(n: Int): List<T> {
            if (acabada) return emptyList()
            if (!empezada) {
                empezada = true
                // A body that is not an array (an error object, nothing) reads as an empty list.
                if (lector.peek() != JsonToken.BEGIN_ARRAY) return terminar()
                lector.beginArray()
            }
            val lote = ArrayList<T>(minOf(n, 1024))
            while (lote.size < n) {
                if (!lector.hasNext()) {
                    terminar()
                    break
                }
                val elemento: JsonElement = JsonParser.parseReader(lector)
                val leido = runCatching { gson.fromJson(elemento, clase) }.getOrNull()
                if (leido != null) lote.add(leido) else saltados++
            }
            return lote
        }

        private fun terminar(): List<T> {
            acabada = true
            if (saltados > 0) alSaltarse(tipo, saltados)
            return emptyList()
        }

        override fun close() = lector.close()
    }
}
