package app.classification

import app.searchhistory.AdultContentFilter

/**
 * Motor de clasificación: convierte el texto heterogéneo de los géneros,
 * el texto descriptivo y el título de un ítem en las secciones fijas de la app.
 *
 * Las reglas son deterministas y gana el primer patrón que coincide,
 * siempre en el mismo orden de prioridad: Adulto → 4K UHD nativa →
 * Infantil → Animación → Documentales → Programas de TV → Géneros → Otros.
 */
object GenreClassifier {

    /** Géneros que impiden clasificar como Infantil a partir de señales indirectas. */
    val adultGenres: Set<String> = setOf("Crimen", "Terror", "Bélica", "Política", "Suspense", "Telenovela")

    /** Géneros que no son géneros reales sino de formato — excluidos de la sección "Géneros". */
    val formatGenres: Set<String> = setOf("Familia", "Infantil", "Animación", "Documental", "Reality", "Talk show", "Noticias")

    /**
     * Mapeo de variantes normalizadas de nombres de género (inglés,
     * sinónimos) a los nombres canónicos en español.
     */
    val genreAliases: Map<String, List<String>> = mapOf(
        // Géneros estándar
        "accion" to listOf("Acción"), "action" to listOf("Acción"),
        "aventura" to listOf("Aventura"), "aventuras" to listOf("Aventura"), "adventure" to listOf("Aventura"),
        // Combinados tipo "Action & Adventure" separan en dos géneros
        "action & adventure" to listOf("Acción", "Aventura"),
        "accion y aventura" to listOf("Acción", "Aventura"),
        "accion & aventura" to listOf("Acción", "Aventura"),
        "animacion" to listOf("Animación"), "animation" to listOf("Animación"),
        "anime" to listOf("Animación"),
        "dibujos animados" to listOf("Animación"), "manga" to listOf("Animación"),
        "comedia" to listOf("Comedia"), "comedy" to listOf("Comedia"),
        "crimen" to listOf("Crimen"), "crime" to listOf("Crimen"), "policiaco" to listOf("Crimen"),
        "documental" to listOf("Documental"), "documentales" to listOf("Documental"), "documentary" to listOf("Documental"),
        "docu" to listOf("Documental"),
        "drama" to listOf("Drama"),
        "familia" to listOf("Familia"), "family" to listOf("Familia"), "familiar" to listOf("Familia"),
        "kids" to listOf("Infantil"), "infantil" to listOf("Infantil"), "ninos" to listOf("Infantil"),
        "children" to listOf("Infantil"),
        "fantasia" to listOf("Fantasía"), "fantasy" to listOf("Fantasía"),
        // Combinado "Sci-Fi & Fantasy" separa en dos géneros
        "sci-fi & fantasy" to listOf("Ciencia ficción", "Fantasía"),
        "ciencia ficcion y fantasia" to listOf("Ciencia ficción", "Fantasía"),
        "historia" to listOf("Historia"), "history" to listOf("Historia"), "historico" to listOf("Historia"),
        "terror" to listOf("Terror"), "horror" to listOf("Terror"),
        "musica" to listOf("Música"), "music" to listOf("Música"), "musical" to listOf("Música"),
        "misterio" to listOf("Misterio"), "mystery" to listOf("Misterio"),
        "romance" to listOf("Romance"), "romantica" to listOf("Romance"),
        "ciencia ficcion" to listOf("Ciencia ficción"),
        "science fiction" to listOf("Ciencia ficción"), "sci-fi" to listOf("Ciencia ficción"), "scifi" to listOf("Ciencia ficción"),
        // Valores de "tipo" sin género real: no aportan ningún género.
        "pelicula de tv" to emptyList(), "tv movie" to emptyList(), "telefilm" to emptyList(),
        "suspense" to listOf("Suspense"), "thriller" to listOf("Suspense"), "suspenso" to listOf("Suspense"),
        "belica" to listOf("Bélica"), "war" to listOf("Bélica"), "guerra" to listOf("Bélica"),
        "war & politics" to listOf("Bélica", "Política"),
        "belica y politica" to listOf("Bélica", "Política"),
        "belica & politica" to listOf("Bélica", "Política"),
        "western" to listOf("Western"),
        "news" to listOf("Noticias"), "noticias" to listOf("Noticias"),
        "reality" to listOf("Reality"), "reality show" to listOf("Reality"), "telerrealidad" to listOf("Reality"),
        "talk" to listOf("Talk show"), "talk show" to listOf("Talk show"), "entrevistas" to listOf("Talk show"),
        // Telenovelas
        "soap" to listOf("Telenovela"), "telenovela" to listOf("Telenovela"),
    )

    /**
     * Deriva la sección y los géneros de un ítem a partir de sus géneros,
     * su texto descriptivo, su título y su fecha de estreno. Reglas
     * deterministas: gana el primer patrón que coincide.
     */
    fun classify(
        genres: String?,
        overview: String?,
        name: String?,
        premiereDate: String?,
        nonFormatGenreAllowlist: Set<String>? = null,
    ): Classification {
        val year = parseYear(name, premiereDate)
        val genreList = splitGenres(genres)
        // Words are runs of a-z, 0-9 and '+' only. Any other character, including an uppercase or
        // accented letter left after normalization, splits words, so keywords must be lowercase
        // and unaccented to match.
        val overviewNorm = overview?.let { AdultContentFilter.normalizeText(it).trim() }?.split(nonAlphanumericPattern)
            ?.filter { it.isNotBlank() }.orEmpty()

        val isAdult = AdultContentFilter.isAdultText(overview) || AdultContentFilter.hasAdultGenre(genres) ||
            (name != null && AdultContentFilter.normalizeText(name).trim().contains("hentai"))
        val isAnimation = genreList.contains("Animación") || overviewNorm.any { it in animationKeywords }
        // A cartoon keyword counts only when the item is already animation.
        val isCartoon = isAnimation && overviewNorm.any { it in cartoonKeywords }
        val isChildrenExplicit = genreList.contains("Infantil")
        val noAdultGenre = genreList.none { it in adultGenres }
        val overviewChildrenSignal = overviewNorm.any { it in childrenKeywords }
        val familyOrGlobalAnimation = genreList.contains("Familia") || overviewNorm.any { it in familyKeywords }
        // An explicit "Infantil" genre always counts, even alongside an adult genre. Indirect
        // signals count only when no genre is in adultGenres.
        val isChildren = isChildrenExplicit ||
            (noAdultGenre && (overviewChildrenSignal || (familyOrGlobalAnimation && isAnimation) || isCartoon))
        val isDocumentary = genreList.contains("Documental") || overviewNorm.any { it in documentaryKeywords }
        val isTvShow = genreList.contains("Reality") || genreList.contains("Talk show") ||
            genreList.contains("Noticias") ||
            overviewNorm.any { it in realityKeywords } ||
            tvShowPhrases.any { phrase -> overviewNorm.containsSubsequence(phrase) }

        // Prioridad: Adulto → 4K UHD nativa → Infantil → Animación →
        // Documentales → Programas de TV.
        val primary = when {
            isAdult -> Section.ADULTO
            // The UHD check comes before Infantil, so a 4K children's title lands in UHD.
            UhdDetector.isUhd(overview) -> Section.UHD
            isChildren -> Section.INFANTIL
            isAnimation -> Section.ANIMACION
            isDocumentary -> Section.DOCUMENTALES
            isTvShow -> Section.PROGRAMAS_TV
            else -> null
        }
        if (primary != null) {
            // Every primary section returns no genre list; genres are only kept for the "Géneros"
            // section.
            return Classification(primary, emptyList(), year)
        }

        // Resto: sección "Géneros" con los géneros reales (sin los de formato),
        // limitados a la lista permitida si se indica; sin ninguno, "Otros".
        val genreSection = genreList
            .filter { it !in formatGenres && (nonFormatGenreAllowlist == null || it in nonFormatGenreAllowlist) }
        if (genreSection.isEmpty()) {
            return Classification(Section.OTROS, emptyList(), year)
        }
        // With three or more genres only the first two are kept, e.g. [Drama, Comedia, Crimen] →
        // [Drama, Comedia]; one or two genres are shown unchanged.
        val shownGenres = if (genreSection.size >= 3) genreSection.take(2) else genreSection
        return Classification(Section.GENEROS, shownGenres, year)
    }

    private fun parseYear(name: String?, premiereDate: String?): Int? {
        // The premiere date wins when its first four characters form a year in 1880..2100, e.g.
        // "2021-05-03" → 2021. Otherwise the year comes from the name.
        premiereDate?.trim()?.take(4)?.toIntOrNull()?.takeIf { it in 1880..2100 }?.let { return it }
        name ?: return null
        // The last bracketed year in the name wins, e.g. "Title (1999) [2004]" → 2004. The regex
        // accepts only 1900–2099.
        return yearPattern.findAll(name).lastOrNull()?.groupValues?.get(1)?.toIntOrNull()
    }

    /**
     * Separa y normaliza una cadena de géneros a una lista ordenada y sin
     * duplicados de géneros canónicos. Las variantes conocidas se mapean
     * usando `genreAliases`; los géneros combinados (`"Action & Adventure"`)
     * se separan en sus componentes si todos son conocidos. Un género
     * desconocido se conserva con la primera letra en mayúscula.
     */
    fun splitGenres(raw: String?): List<String> {
        if (raw.isNullOrBlank()) return emptyList()
        // Keeps first-seen order and drops duplicates, e.g. "Action, Acción" → [Acción].
        val out = LinkedHashSet<String>()
        // "&" and " y " are not separators here, so combined genres arrive whole and are handled
        // below.
        for (part in raw.split(',', '/', '|', ';')) {
            val clean = part.trim()
            if (clean.isEmpty()) continue
            // Collapsing whitespace lets "Action  &   Adventure" hit the same alias key as "action
            // & adventure".
            val key = AdultContentFilter.normalizeText(clean).trim().replace(whitespacePattern, " ")
            val canonical = genreAliases[key]
            if (canonical != null) {
                out.addAll(canonical)
                continue
            }
            // Intento de descomposición de géneros combinados tipo "Action & Adventure".
            if ("&" in key || " y " in key) {
                // Every piece must be a known alias, or the whole part is kept as written. So
                // "comedia y drama" → Comedia, Drama, but "drama & foo" stays one genre. A piece
                // that maps to an empty list, such as "tv movie", adds nothing.
                val pieces = key.split("&", " y ").mapNotNull { it.trim().takeIf { p -> p.isNotEmpty() } }
                if (pieces.isNotEmpty() && pieces.all { it in genreAliases }) {
                    for (piece in pieces) {
                        out.addAll(genreAliases[piece] ?: emptyList())
                    }
                    continue
                }
            }
            // Sin mapeo: se conserva el nombre original con la primera letra en mayúscula.
            out.add(clean.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
        }
        return out.toList()
    }

    private val childrenKeywords = setOf("infantil", "infantiles", "kids", "ninos")
    private val familyKeywords = setOf("familia", "family", "familiar")
    private val animationKeywords = setOf("anime", "animes", "manga", "animacion", "animation")
    private val cartoonKeywords = setOf("dib", "dibujos", "cartoon", "cartoons")
    private val documentaryKeywords = setOf("documental", "documentales", "documentary", "documentaries", "docu", "docus")
    private val realityKeywords = setOf("reality", "realities", "realitys", "telerrealidad")
    private val tvShowPhrases: List<List<String>> = listOf(
        listOf("programas", "tv"), listOf("tv", "realities"), listOf("reality", "show"),
        listOf("reality", "shows"), listOf("programas", "de", "television"),
        listOf("talk", "show"),
    )

    /** True si esta lista contiene `sub` como secuencia contigua (para detectar frases como "programas tv"). */
    private fun List<String>.containsSubsequence(sub: List<String>): Boolean {
        // This guard keeps the loop range below non-negative. An empty `sub` matches at index 0.
        if (sub.size > size) return false
        for (i in 0..(size - sub.size)) {
            var match = true
            for (j in sub.indices) {
                if (this[i + j] != sub[j]) { match = false; break }
            }
            if (match) return true
        }
        return false
    }

    private val nonAlphanumericPattern = Regex("[^a-z0-9+]+")
    private val whitespacePattern = Regex("\\s+")
    private val yearPattern = Regex("[(\\[]\\s*((?:19|20)\\d\\d)\\s*[)\\]]")
}
