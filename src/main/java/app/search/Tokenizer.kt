package app.search

internal class Tokenizer(tokens: List<String>) {
    private val patterns: Map<String, Regex> = tokens
        .asSequence()
        .filter { it.isNotBlank() }
        .distinct()
        .associateWith { token ->
            val escaped = Regex.escape(token)
            // The lookarounds make the escaped token match whole words only, even when it
            // starts or ends with punctuation.
            Regex("(?<!\\w)$escaped(?!\\w)")
        }

    fun containsWord(haystack: String, token: String): Boolean {
        // Tokens without a precomputed pattern, such as blank ones, fall back to substring
        // matching.
        val regex = patterns[token] ?: return haystack.contains(token, ignoreCase = false)
        return regex.containsMatchIn(haystack)
    }
}
