package com.dorvivik.core.network.json

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Decide, a partir de la respuesta del proveedor, si un titulo (serie, pelicula o capitulo) sigue en
 * el catalogo. Los identificadores de capitulo se sacan del cuerpo de frente, sin pasarlos por
 * ningun molde.
 */
object SigueEnElCatalogo {

    enum class Veredicto {
        /** Hay titulo (y capitulo, si se pidio uno). */
        EXISTE,
        /** El proveedor no conoce este identificador. */
        NO_EXISTE,
        /** La ficha del titulo es real pero ese capitulo no existe. */
        CAPITULO_NO_EXISTE,
        /** La respuesta no deja decidir. */
        NO_SE,
    }

    fun serie(codigoHttp: Int, cuerpo: String?): Veredicto {
        return serieDe(leer(codigoHttp, cuerpo) ?: return Veredicto.NO_SE)
    }

    fun pelicula(codigoHttp: Int, cuerpo: String?): Veredicto {
        val raiz = leer(codigoHttp, cuerpo) ?: return Veredicto.NO_SE
        return when {
            // An empty array is read as an unknown identifier. A non-empty array is not a title
            // record, so no verdict.
            raiz.isJsonArray -> if (raiz.asJsonArray.size() == 0) Veredicto.NO_EXISTE else Veredicto.NO_SE
            else -> {
                val obj = objetoDelTitulo(raiz) ?: return Veredicto.NO_SE
                when {
                    conAlgo(obj["info"]) || conAlgo(obj["movie_data"]) -> Veredicto.EXISTE
                    // The key is present but has no content, so the title is unknown. If neither
                    // key is present, no verdict.
                    obj.has("info") || obj.has("movie_data") -> Veredicto.NO_EXISTE
                    else -> Veredicto.NO_SE
                }
            }
        }
    }

    fun episodio(codigoHttp: Int, cuerpo: String?, episodioId: Int): Veredicto {
        val raiz = leer(codigoHttp, cuerpo) ?: return Veredicto.NO_SE
        // Only an EXISTE from serieDe reaches the chapter check, and that verdict guarantees the
        // root is an object.
        serieDe(raiz).let { base ->
            if (base != Veredicto.EXISTE) return base
        }
        // EXISTE can come from "info" or "seasons" alone. With no "episodes" node the set is
        // empty, so the answer is CAPITULO_NO_EXISTE.
        val ids = idsDeEpisodios(raiz.asJsonObject["episodes"]) ?: return Veredicto.NO_SE
        // Compared as text: "12" and " 12 " match 12, but "012" or 12.0 do not.
        return if (ids.contains(episodioId.toString())) Veredicto.EXISTE else Veredicto.CAPITULO_NO_EXISTE
    }

    private fun serieDe(raiz: JsonElement): Veredicto = when {
        raiz.isJsonArray -> if (raiz.asJsonArray.size() == 0) Veredicto.NO_EXISTE else Veredicto.NO_SE
        else -> {
            val obj = objetoDelTitulo(raiz) ?: return Veredicto.NO_SE
            when {
                conAlgo(obj["info"]) || conAlgo(obj["episodes"]) || conAlgo(obj["seasons"]) -> Veredicto.EXISTE
                // "seasons" alone, when empty, does not prove absence and falls to NO_SE.
                obj.has("info") || obj.has("episodes") -> Veredicto.NO_EXISTE
                else -> Veredicto.NO_SE
            }
        }
    }

    private fun leer(codigoHttp: Int, cuerpo: String?): JsonElement? {
        // Any non-200 status or missing body gives no verdict, never NO_EXISTE.
        if (codigoHttp != 200 || cuerpo == null) return null
        // Bodies not starting with '[' or '{' (plain text, HTML) are rejected without parsing.
        val limpio = cuerpo.trim().takeIf { it.isNotEmpty() && (it[0] == '[' || it[0] == '{') } ?: return null
        return runCatching { JsonParser.parseString(limpio) }.getOrNull()?.takeUnless { it.isJsonNull }
    }

    /** Un objeto vacio o que trae "user_info" no es la ficha de un titulo. */
    private fun objetoDelTitulo(raiz: JsonElement): JsonObject? {
        if (!raiz.isJsonObject) return null
        val obj = raiz.asJsonObject
        if (obj.size() == 0 || obj.has("user_info")) return null
        return obj
    }

    /** "Existe" pide contenido de verdad: un nodo nulo, vacio o en blanco no cuenta. */
    private fun conAlgo(nodo: JsonElement?): Boolean {
        if (nodo == null || nodo.isJsonNull) return false
        return when {
            nodo.isJsonObject -> nodo.asJsonObject.size() > 0
            nodo.isJsonArray -> nodo.asJsonArray.size() > 0
            else -> !nodo.asString.isNullOrBlank()
        }
    }

    /**
     * Los identificadores salen de los registros tal cual, sin pasar por ningun molde. null significa
     * que un pedazo del cuerpo no trae forma de capitulo.
     */
    private fun idsDeEpisodios(nodo: JsonElement?): Set<String>? {
        if (nodo == null || nodo.isJsonNull) return emptySet()
        val ids = HashSet<String>()
        return when {
            nodo.isJsonObject -> {
                for (capitulos in nodo.asJsonObject.entrySet()) {
                    // A single malformed season voids the whole set, so the caller gets NO_SE
                    // instead of a false CAPITULO_NO_EXISTE.
                    idsDeEpisodiosTemporada(ids, capitulos.value ?: return null) || return null
                }
                ids
            }
            nodo.isJsonArray -> {
                for (capitulos in nodo.asJsonArray) {
                    idsDeEpisodiosTemporada(ids, capitulos) || return null
                }
                ids
            }
            else -> null
        }
    }

    private fun idsDeEpisodiosTemporada(ids: HashSet<String>, capitulos: JsonElement): Boolean = when {
        // Stops at the first non-chapter. Ids added before it stay in the set, but the caller
        // discards the result.
        capitulos.isJsonArray -> capitulos.asJsonArray.all { idsDeEpisodiosCapitulo(ids, it) }
        capitulos.isJsonObject -> idsDeEpisodiosCapitulo(ids, capitulos)
        else -> false
    }

    private fun idsDeEpisodiosCapitulo(ids: HashSet<String>, capitulo: JsonElement): Boolean {
        if (!capitulo.isJsonObject) return false
        val id = capitulo.asJsonObject["id"] ?: return false
        if (!id.isJsonPrimitive) return false
        ids += id.asString.trim()
        return true
    }
}
