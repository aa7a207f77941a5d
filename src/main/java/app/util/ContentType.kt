package app.util

/** What kind of content is on screen. */
enum class ContentType { CANAL, PELICULA, SERIE }
