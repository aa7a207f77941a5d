package util

/** Panel addresses as the app keeps them. */
object UrlParser {
    /** The address trimmed and without a trailing slash; null unless it is an http(s) URL with a host. */
    fun normalize(url: String?): String? {
        val text = url?.trim()?.trimEnd('/') ?: return null
        val uri = runCatching { java.net.URI(text) }.getOrNull() ?: return null
        if (uri.scheme?.lowercase() !in setOf("http", "https") || uri.host.isNullOrEmpty()) return null
        return text
    }
}
