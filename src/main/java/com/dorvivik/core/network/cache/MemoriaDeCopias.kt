/*
 * Remembers, in a private SharedPreferences file, two kinds of entry: items that fail, stored as
 * "tipo:id" strings in a string set, and withdrawn titles, stored as a Gson-encoded JSON list of
 * Retirado. Every writer is synchronized and reads, changes and saves the data with apply, while
 * readers are not synchronized. Both lists are capped at MAXIMO entries.
 */
package com.dorvivik.core.network.cache

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Ítems que fallan y títulos retirados del catálogo, guardados en
 * SharedPreferences. De cada lista solo se guardan los MAXIMO últimos.
 */
@Singleton
class MemoriaDeCopias @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) {
    private val prefs by lazy {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    data class Retirado(
        val tipo: String,
        val id: Int,
        val titulo: String,
        val caratula: String?,
    )

    private val tipoLista = object : TypeToken<List<Retirado>>() {}.type

    /** Lee el fichero de preferencias ya al abrir el inicio, para que las consultas no esperen al disco. */
    fun cargar() {
        // Reading the lazy property forces the getSharedPreferences call, which starts loading the
        // file.
        prefs
    }

    /* ------------------------------ fallos ------------------------------ */

    @Synchronized
    fun apuntarFallo(tipo: String, id: Int) {
        val set = prefs.getStringSet(CLAVE_FALLAN, emptySet())
            .orEmpty()
        // Adding an existing key leaves the set unchanged; past MAXIMO (200) entries, takeLast
        // keeps the last 200 in the set's iteration order.
        prefs.edit()
            .putStringSet(CLAVE_FALLAN, (set + "$tipo:$id").toList().takeLast(MAXIMO).toSet())
            .apply()
    }

    fun falla(tipo: String, id: Int): Boolean =
        "$tipo:$id" in prefs.getStringSet(CLAVE_FALLAN, emptySet()).orEmpty()

    /* ---------------------------- retirados ----------------------------- */

    @Synchronized
    fun apuntarRetirado(r: Retirado) {
        // Removing the same tipo and id first keeps one entry per title and moves it to the end,
        // so takeLast drops the oldest: a 201st distinct title evicts the first.
        val lista = todos().filterNot { it.tipo == r.tipo && it.id == r.id }
        guardar((lista + r).takeLast(MAXIMO))
    }

    fun retirado(tipo: String, id: Int): Retirado? =
        todos().firstOrNull { it.tipo == tipo && it.id == id }

    fun retirados(tipo: String): List<Retirado> =
        todos().filter { it.tipo == tipo }

    @Synchronized
    fun quitarRetirado(tipo: String, id: Int) {
        guardar(todos().filterNot { it.tipo == tipo && it.id == id })
    }

    @Synchronized
    fun borrarTodo() {
        prefs.edit().clear().apply()
    }

    /* ------------------------------ interno ----------------------------- */

    private fun todos(): List<Retirado> =
        runCatching {
            val json = prefs.getString(CLAVE_RETIRADOS, null) ?: return emptyList()
            // Null elements are dropped, and malformed JSON throws, which getOrDefault turns into
            // an empty list.
            gson.fromJson<List<Retirado?>?>(json, tipoLista).orEmpty().filterNotNull()
        }.getOrDefault(emptyList())

    private fun guardar(lista: List<Retirado>) {
        prefs.edit().putString(CLAVE_RETIRADOS, gson.toJson(lista)).apply()
    }

    private companion object {
        const val PREFS = "copias_del_catalogo"
        const val CLAVE_FALLAN = "fallan"
        const val CLAVE_RETIRADOS = "retirados"
        const val MAXIMO = 200
    }
}
