/*
 * Persists a single HomeTitleItem as a JSON string under one SharedPreferences key and reads it
 * back. Each save overwrites the previous entry. load rebuilds the item and also reports whether
 * its type is "series".
 */
package app.schedule

import android.content.Context
import android.content.SharedPreferences
import app.home.state.HomeTitleItem
import org.json.JSONArray
import org.json.JSONObject

class PortadaStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("etv_portada_guardada", Context.MODE_PRIVATE)

    /**
     * Null optional fields are written as empty strings; load turns blank strings back into null,
     * so a value that really was blank also comes back as null.
     */
    fun save(t: HomeTitleItem) {
        val json = JSONObject()
            .put("id", t.id).put("tipo", t.type).put("nombre", t.name)
            .put("caratula", t.artwork ?: "").put("fondo", t.background ?: "")
            .put("logo", t.logo ?: "").put("nota", t.rating ?: "").put("anio", t.year ?: "")
            .put("generos", JSONArray(t.genres)).put("sinopsis", t.synopsis ?: "")
            .put("duracionMin", t.durationMinutes)
        // apply writes in the background, and a later save replaces this entry.
        prefs.edit().putString("siguiente", json.toString()).apply()
    }

    /**
     * Malformed JSON, or a missing id, tipo or nombre, throws inside runCatching, so load returns
     * null instead of failing; the early return also gives null when nothing was saved.
     */
    fun load(): Pair<HomeTitleItem, Boolean>? = runCatching {
        val raw = prefs.getString("siguiente", null) ?: return null
        val o = JSONObject(raw)
        // A missing duracionMin reads as 0 and missing generos as an empty list.
        val item = HomeTitleItem(
            id = o.getInt("id"),
            type = o.getString("tipo"),
            name = o.getString("nombre"),
            artwork = o.optString("caratula").takeIf { it.isNotBlank() },
            background = o.optString("fondo").takeIf { it.isNotBlank() },
            logo = o.optString("logo").takeIf { it.isNotBlank() },
            rating = o.optString("nota").takeIf { it.isNotBlank() },
            year = o.optString("anio").takeIf { it.isNotBlank() },
            genres = o.optJSONArray("generos")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } }.orEmpty(),
            synopsis = o.optString("sinopsis").takeIf { it.isNotBlank() },
            durationMinutes = o.optInt("duracionMin", 0)
        )
        item to (item.type == "series")
    }.getOrNull()
}
