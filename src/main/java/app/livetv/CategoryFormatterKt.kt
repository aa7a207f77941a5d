package app.livetv

import app.searchhistory.AdultContentFilter

// Palabras que se dejan en minúsculas salvo al inicio del nombre
val STOP_WORDS = setOf("y", "e", "o", "u", "de", "del", "la", "las", "el", "los", "en", "a")
val KNOWN_BROADCASTERS = setOf("UEFA", "DAZN", "NBA", "NFL", "ESPN", "HBO", "AMC", "BBC")

fun formatCategories(
    rawCategories: ArrayList<Pair<String, String>>,
    includeRecents: Boolean
): ArrayList<CategoriaDelDirecto> {
    // Each pair is (id, raw name). For example, "| FUTBOL DE ESPN hd" becomes "Futbol de ESPN Hd".
    val progressedCategories: MutableList<CategoriaDelDirecto> = rawCategories.mapTo(mutableListOf()) { pair ->
        val rawCatId = pair.first
        val rawCatName = pair.second

        // --- Lógica de reformatear ---
        val originalName = rawCatName.trim()

        // Encuentra dónde empieza realmente el nombre (primer caracter alfanumérico, '[' o '+')
        // Esto ayuda a ignorar símbolos iniciales como "|" o "-"
        val firstAlphanumericIndex = originalName.indexOfFirst { it.isLetterOrDigit() || it == '[' || it == '+' }
        val cleanName = if (firstAlphanumericIndex != -1) {
            originalName.substring(firstAlphanumericIndex).trim()
        } else {
            "" // Sin caracteres válidos: se usará el nombre original
        }

        // A name with no letter, digit, '[' or '+' keeps its trimmed original, e.g. "|-|".
        if (cleanName.isEmpty()) {
            // Si después de limpiar el nombre queda vacío, usamos el original como fallback
            return@mapTo CategoriaDelDirecto(id = rawCatId, nombre = originalName, esAdultos = AdultContentFilter.containsAdultTerm(rawCatName))
        }

        // cleanName is trimmed, so splitting yields no empty words.
        val words = cleanName.split("\\s+".toRegex())

        val reformattedWords = words.mapIndexed { index, word ->
            val lowerWord = word.lowercase()
            val isFirstWord = (index == 0)

            // Decide si la palabra NO debe tener formato especial
            // (ni primera letra en mayúscula, ni todo en mayúscula si es corta/nombre/con números)
            val shouldBeLowercase = STOP_WORDS.contains(lowerWord) && !isFirstWord

            if (shouldBeLowercase) {
                lowerWord // Dejar en minúsculas
            } else {
                // Evaluar si la palabra debe estar completamente en MAYÚSCULAS
                val letters = word.filter { it.isLetter() } // Quita números y símbolos para chequeo
                // Words with no letters, such as "24", fall through to title case unchanged.
                val allCaps = letters.isNotEmpty() && letters == letters.uppercase()
                val needsSpecialFormat = allCaps && (
                        letters.length <= 3 || // Siglas cortas (TNT, HBO)
                                word.any { it.isDigit() || it == '+' } || // Contiene números o '+'
                                word.uppercase() in KNOWN_BROADCASTERS // Es una conocida (UEFA, DAZN)
                        )

                if (needsSpecialFormat) {
                    word // Mantener formato original (MAYÚSCULAS)
                } else {
                    // Convertir a Título Capitalizado
                    lowerWord.replaceFirstChar { char -> char.titlecase() } // Ya está en minúscula
                }
            }
        }
        val reformattedName = reformattedWords.joinToString(" ")
        // --- Fin lógica reformatear ---

        CategoriaDelDirecto(id = rawCatId, nombre = reformattedName, esAdultos = AdultContentFilter.containsAdultTerm(rawCatName))
    }

    val recentsCategoryList: List<CategoriaDelDirecto> = if (includeRecents) {
        listOf(CategoriaDelDirecto(id = "__recientes__", nombre = "Recientes", esRecientes = true))
    } else {
        emptyList()
    }

    // Separar adultos de no adultos
    val nonAdultList = progressedCategories.filter { !it.esAdultos }.toMutableList()
    // Final order is adult categories, then non-adult ones, then "Recientes". filter keeps input
    // order within each group.
    nonAdultList.addAll(recentsCategoryList) // Añadimos recientes al final de la lista de no adultos

    val adultList = progressedCategories.filter { it.esAdultos }.toMutableList()

    // Combinamos: Adultos primero, luego la lista de no adultos
    val finalCategories = ArrayList<CategoriaDelDirecto>().apply {
        addAll(adultList)
        addAll(nonAdultList)
    }

    return finalCategories
}
