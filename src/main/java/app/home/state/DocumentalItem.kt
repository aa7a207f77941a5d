/*
 * Immutable holder for one documentary entry's id, type, title, rating, genres and optional
 * poster.
 */
package app.home.state

data class DocumentalItem(
    val id: Int,
    val type: String,
    val title: String,
    val rating: String,
    val genres: String,
    val posterUrl: String?,
)
