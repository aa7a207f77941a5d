/*
 * Matches copies by a normalized title key and removes duplicates from generic lists. normalize
 * drops a trailing bracketed year, accents and punctuation, and pairCopies uses that key to link
 * each old copy to one incoming copy. Year compatibility is checked separately through the year
 * field or parseYear. pickBest groups elements by a caller-supplied key and keeps, per group, only
 * the winning payload.
 */
package app.classification

import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

object TitleMatcher {

    /**
     * Matches four digits in parentheses or brackets at the end of the title, with optional
     * surrounding spaces. Example: "Dune (2021)" captures 2021.
     */
    private val yearSuffix = "\\s*[(\\[]\\s*(\\d{4})\\s*[)\\]]\\s*$".toRegex()
    /**
     * Matches each run of characters that are neither letters nor digits.
     */
    private val separators = "[^\\p{L}\\p{N}]+".toRegex()
    /**
     * Matches the combining marks left separate by NFD decomposition.
     */
    private val diacritics = "\\p{M}+".toRegex()

    // Cuántas veces se ha llamado a normalize.
    val normalizeCalls = AtomicLong()

    /**
     * Returns null when the title has no trailing bracketed year.
     */
    fun parseYear(nombre: String): Int? =
        yearSuffix.find(nombre)?.groupValues?.get(1)?.toIntOrNull()

    // Quita el año final, los diacríticos y los separadores; en minúsculas.
    fun normalize(nombre: String): String {
        // Counts every call, including each one made from pairCopies.
        normalizeCalls.incrementAndGet()
        // The year is stripped first, so "Dune (2021)" and "Dune" share a key. NFD then splits "é"
        // into "e" plus a combining mark.
        val sinAnio = Normalizer.normalize(yearSuffix.replace(nombre, ""), Normalizer.Form.NFD)
        val plano = diacritics.replace(sinAnio, "").lowercase(Locale.ROOT)
        // Example: "Amélie: Part-2 (2001)" becomes "amelie part 2".
        return separators.replace(plano, " ").trim()
    }

    /**
     * Returns a map from old copy id to incoming copy id. Several old copies may map to the same
     * incoming copy.
     */
    fun pairCopies(viejos: List<Copy>, entrados: List<Copy>): Map<Int, Int> {
        if (viejos.isEmpty() || entrados.isEmpty()) return emptyMap()
        val index = HashMap<String, MutableList<Copy>>()
        // Indexes incoming copies by key. Titles that normalize to blank, such as punctuation
        // only, are never indexed.
        for (nueva in entrados) {
            val clave = normalize(nueva.title)
            if (clave.isBlank()) continue
            index.getOrPut(clave) { ArrayList(1) }.add(nueva)
        }
        val pares = ArrayList<Pair<Int, Int>>()
        for (vieja in viejos) {
            val viejoId = vieja.copyId
            val clave = normalize(vieja.title).takeIf { it.isNotBlank() } ?: continue
            // The year field wins. The title suffix is used only when the field is null.
            val anioVieja = vieja.year ?: parseYear(vieja.title)
            // A copy never pairs with itself by id. Years are compatible when either side is
            // unknown or both are equal.
            val candidatas = index[clave].orEmpty().filter { candidata ->
                if (candidata.copyId == viejoId) return@filter false
                val anioCandidata = candidata.year ?: parseYear(candidata.title)
                anioCandidata == null || anioVieja == null || anioCandidata == anioVieja
            }
            // Prefers the latest addedDate, and the higher copyId on a tie. Example: candidates
            // (id 4, added 10) and (id 9, added 10) give 9.
            val elegida = candidatas.maxWithOrNull(
                compareBy(Copy::addedDate).thenBy(Copy::copyId)
            ) ?: continue
            pares.add(viejoId to elegida.copyId)
        }
        // If the old copies share an id, the later pair overwrites the earlier one.
        return pares.toMap()
    }



    /**
     * Deduplica [elementos] agrupándolos por [keyOf]. En cada grupo de más de
     * un elemento cuya clave no está vacía se elige un payload: primero los que
     * cumplen [marksValid], luego los que no cumplen [hasMark], luego el de
     * [sortKey] mayor y, a igualdad, el de payload mayor. Del grupo solo quedan
     * los elementos con ese payload; el orden original se conserva.
     */
    fun <T> pickBest(
        elementos: List<T>,
        keyOf: (T) -> Pair<String, Any?>,
        payloadOf: (T) -> Int,
        sortKey: (T) -> Comparable<*>?,
        marksValid: (Int) -> Boolean,
        hasMark: (Int) -> Boolean,
    ): List<T> {
        // With fewer than two elements no group can hold a duplicate, so the input is returned as
        // is.
        if (elementos.size < 2) return elementos
        // A LinkedHashMap keeps the groups in the order they first appear.
        val grupos = LinkedHashMap<Pair<String, Any?>, MutableList<T>>()
        for (el in elementos) {
            val key = keyOf(el)
            grupos.getOrPut(key) { ArrayList() }.add(el)
        }
        // Every key is distinct, so the same list is returned unchanged.
        if (grupos.size == elementos.size) return elementos
        val ganador = grupos.mapNotNull { (key, grupo) ->
            if (key.first.isBlank() || grupo.size == 1) return@mapNotNull null
            val best = grupo.reduce { acc, candidata ->
                val validoAcc = if (marksValid(payloadOf(acc))) 0 else 1
                val validoCand = if (marksValid(payloadOf(candidata))) 0 else 1
                val bestValido = compareValues(validoAcc, validoCand)
                if (bestValido != 0) {
                    if (bestValido > 0) candidata else acc
                } else {
                    // A positive result means acc has a mark and the candidate does not, so the
                    // unmarked candidate wins.
                    val conMarca = compareValues(
                        if (hasMark(payloadOf(acc))) 1 else 0, if (hasMark(payloadOf(candidata))) 1 else 0
                    )
                    if (conMarca != 0) {
                        if (conMarca > 0) candidata else acc
                    } else {
                        // compareValues places null below any value, so a non-null sort key beats
                        // a null one.
                        val sortOrder = compareValues(sortKey(candidata), sortKey(acc))
                        if (sortOrder != 0) {
                            if (sortOrder > 0) candidata else acc
                        } else {
                            val payloadOrder = compareValues(
                                payloadOf(candidata),
                                payloadOf(acc),
                            )
                            // On a full tie the earlier element (acc) is kept.
                            if (payloadOrder > 0) candidata else acc
                        }
                    }
                }
            }
            key to payloadOf(best)
        }.toMap()
        // keyOf is called again here, so it must return the same key for the same element. Every
        // element carrying the winning payload survives. Example: payloads 5 (valid) and 9
        // (invalid) keep only the 5s.
        return elementos.filter { el -> ganador[keyOf(el)].let { it == null || it == payloadOf(el) } }
    }
}
