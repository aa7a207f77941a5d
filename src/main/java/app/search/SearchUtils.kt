/*
 * Builds a Spanish-uppercased label that explains why a result matched the search tokens when its
 * name does not. Each text is normalized with AdultContentFilter before every token is tested, and
 * candidate lists are trimmed and deduplicated first.
 */
package app.search

import app.searchhistory.AdultContentFilter
import java.util.Locale

internal object SearchUtils {
    val SPANISH_LOCALE: Locale = Locale("es", "ES")

    fun construirEtiqueta(
        nombre: String,
        con: List<String>,
        de: List<String>,
        tokens: List<String>,
        tokenMatcher: (String, String) -> Boolean,
    ): String? {
        // With no tokens there is no label, and a name that matches every token needs none either.
        if (tokens.isEmpty()) return null
        if (coincideTokens(tokens, tokenMatcher, nombre)) return null

        // The first unique con entry that matches wins over any de entry. For example, con = ["
        // Ana ", "ana"] dedupes to ["Ana"], which gives "CON ANA" if it matches.
        val conCoincidencia = filtrarUnicos(con).firstOrNull { cadena ->
            coincideTokens(tokens, tokenMatcher, cadena)
        }
        conCoincidencia?.let { valor ->
            return "CON ${valor.uppercase(SPANISH_LOCALE)}"
        }

        val deCoincidencia = filtrarUnicos(de).firstOrNull { cadena ->
            coincideTokens(tokens, tokenMatcher, cadena)
        }
        return deCoincidencia?.let { valor ->
            "DE ${valor.uppercase(SPANISH_LOCALE)}"
        }
    }

    fun coincideTokens(
        tokens: List<String>,
        tokenMatcher: (String, String) -> Boolean,
        texto: String,
    ): Boolean {
        val normalizado = AdultContentFilter.normalizeText(texto)
        // A text matches only if every token matches.
        return tokens.all { tokenMatcher(normalizado, it) }
    }

    fun filtrarUnicos(lista: List<String>): List<String> {
        // Deduplication ignores case under the Spanish locale and keeps the first trimmed spelling
        // it sees.
        return lista.asSequence()
            .filterNot { it.isBlank() }
            .mapNotNull { valor ->
                valor.trim().takeIf { it.isNotEmpty() }
            }
            .map { valor -> valor.trim() }
            .filter { valor -> valor.isNotEmpty() }
            .distinctBy { valor ->
                valor.lowercase(SPANISH_LOCALE)
            }
            .toList()
    }
}
