package com.dorvivik.core.network.json

import com.dorvivik.core.model.UpstreamEpisode
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Lee a mano los capitulos del catalogo: un capitulo con campos que no calzan con el molde tipado
 * no deja sin nada a la temporada entera. Lo tolerante va por campo y se queda con lo que se pudo leer.
 */
object LecturaTolerante {

    /**
     * Each season key maps to an array of chapters. A season that is not an array is skipped, but
     * it still marks the location. A chapter that fails the typed model is salvaged by field, or
     * counted as skipped.
     */
    fun episodios(bruto: JsonElement?, gson: Gson): Rescate {
        if (bruto == null || !bruto.isJsonObject) return Rescate(emptyMap())
        val porTemporada = LinkedHashMap<String, List<UpstreamEpisode>>()
        var saltados = 0
        var sinFicha = 0
        var ubicacion: String? = null
        for ((temporada, arreglo) in bruto.asJsonObject.entrySet()) {
            if (arreglo == null || !arreglo.isJsonArray) {
                // Only the first odd spot is kept. Later problems change the counters but never
                // the location.
                if (ubicacion == null) ubicacion = "episodes[$temporada]"
                continue
            }
            val capitulos = ArrayList<UpstreamEpisode>(arreglo.asJsonArray.size())
            arreglo.asJsonArray.forEachIndexed { indice, elemento ->
                val intacto = runCatching { gson.fromJson(elemento, UpstreamEpisode::class.java) }.getOrNull()
                if (intacto != null) {
                    capitulos += intacto
                } else {
                    if (ubicacion == null) {
                        // For example, "episodes[2][5].duration" when a lone field fails on its
                        // own, or "episodes[2][5]" when every field passes alone but the whole
                        // chapter does not.
                        ubicacion = "episodes[$temporada][$indice]${campoQueNoEncaja(elemento, gson)?.let { ".$it" } ?: ""}"
                    }
                    val rescatado = rescatarEpisodio(elemento, gson)
                    if (rescatado != null) {
                        capitulos += rescatado
                        sinFicha++
                    } else {
                        saltados++
                    }
                }
            }
            // A season where no chapter could be read is left out of the map, so callers see no
            // key rather than an empty list.
            if (capitulos.isNotEmpty()) porTemporada[temporada] = capitulos
        }
        return Rescate(porTemporada, saltados, sinFicha, ubicacion)
    }

    fun <T1> lista(bruto: JsonElement?, gson: Gson, tipo: Class<T1?>): Pair<List<T1>, Int> {
        if (bruto == null || !bruto.isJsonArray) return emptyList<T1>() to 0
        val validos = ArrayList<T1>(bruto.asJsonArray.size())
        var saltados = 0
        for (elemento in bruto.asJsonArray) {
            // Exceptions and null results (a JSON null element) both count as skipped.
            val intacto = runCatching { gson.fromJson(elemento, tipo) }.getOrNull()
            if (intacto != null) validos += intacto else saltados++
        }
        return validos to saltados
    }

    fun <T1> fichaONada(bruto: JsonElement?, gson: Gson, tipo: Class<T1?>): T1? {
        if (bruto == null || bruto.isJsonNull) return null
        // Returns null both for an absent node and for one that does not fit the model.
        return runCatching { gson.fromJson<T1?>(bruto, tipo) }.getOrNull()
    }

    /**
     * Saca del capitulo los campos que se pueden leer y arma la ficha con ellos. Un episodio sin
     * identificador no vale nada.
     */
    private fun rescatarEpisodio(bruto: JsonElement?, gson: Gson): UpstreamEpisode? {
        if (bruto == null || !bruto.isJsonObject) return null
        val bueno = JsonObject()
        for ((clave, valor) in bruto.asJsonObject.entrySet()) {
            // Each field is kept only if it parses alone. Fields that conflict only in combination
            // still pass.
            if (cabeEnUnEpisodio(clave, valor, gson)) bueno.add(clave, valor)
        }
        val rescate = runCatching { gson.fromJson(bueno, UpstreamEpisode::class.java) }.getOrNull() ?: return null
        if (rescate.id.isNullOrBlank()) return null
        return rescate
    }

    /** Busca el primer campo de un capitulo que el molde no pudo entender, para anotarlo. */
    private fun campoQueNoEncaja(bruto: JsonElement?, gson: Gson): String? {
        if (bruto == null || !bruto.isJsonObject) return null
        for ((clave, valor) in bruto.asJsonObject.entrySet()) {
            if (!cabeEnUnEpisodio(clave, valor, gson)) return clave
        }
        return null
    }

    private fun cabeEnUnEpisodio(clave: String, valor: JsonElement, gson: Gson): Boolean {
        // Parsing a one-field object pins a failure to that field. The model's other fields are
        // left at whatever defaults Gson gives them.
        val solo = JsonObject().also { it.add(clave, valor) }
        return runCatching { gson.fromJson(solo, UpstreamEpisode::class.java) }.isSuccess
    }

    /** Lo que se pudo recuperar de un arreglo de capitulos. */
    data class Rescate(
        val episodios: Map<String, List<UpstreamEpisode>>,
        val episodiosSaltados: Int = 0,
        val fichasRescatadas: Int = 0,
        val primerCampoRaro: String? = null,
    ) {
        /**
         * A season that is not an array sets primerCampoRaro but leaves this false.
         */
        val huboQueRescatar: Boolean get() = episodiosSaltados > 0 || fichasRescatadas > 0
    }

    /**
     * Resumen de la lectura para anotarlo junto al identificador: saltados, sin ficha y el primer
     * campo raro, recortado a 80 caracteres.
     */
    fun parteDeLaLectura(seriesId: Int, episodiosSaltados: Int, fichasRescatadas: Int, primerCampoRaro: String?): String {
        // For example, (42, 1, 2, null) gives "42:saltados=1,sinficha=2,en=?".
        val en = primerCampoRaro?.take(80) ?: "?"
        return "$seriesId:saltados=$episodiosSaltados,sinficha=$fichasRescatadas,en=$en"
    }
}
