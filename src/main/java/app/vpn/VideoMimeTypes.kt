package app.vpn

/** Tipos MIME por extensión de archivo de vídeo. */
val MIME_BY_EXTENSION = mapOf(
    "mkv" to "video/x-matroska",   "avi" to "video/x-msvideo",
    "mp4" to "video/mp4",          "m4v" to "video/mp4",
    "mov" to "video/quicktime",
    "ts"  to "video/mp2t",        "mpg" to "video/mpeg", "mpeg" to "video/mpeg",
    "webm" to "video/webm",        "flv" to "video/x-flv",
    "wmv" to "video/x-ms-wmv",    "asf" to "video/x-ms-wmv",
    "3gp"  to "video/3gpp",        "ogv" to "video/ogg",
    "divx" to "video/x-msvideo"
)

/** MIME para una URL por su extension (ignora query/fragmento). `null` si no se reconoce. */
fun mimeTypeForUrl(url: String): String? {
    if (url.isBlank()) return null
    // Query and fragment are cut before the last path segment is taken, so "a/b.MP4?x=1#t" gives
    // extension "mp4".
    val path = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
    if ('.' !in path) return null
    val ext = path.substringAfterLast('.').lowercase()
    // Extensions over five characters, or with symbols, are rejected before the lookup.
    if (ext.isEmpty() || ext.length > 5 || !ext.all { it.isLetterOrDigit() }) return null

    return MIME_BY_EXTENSION[ext]?.take(16)
}
