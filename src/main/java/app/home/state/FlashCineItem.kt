/*
 * Immutable holder for one quick-cinema VOD entry, including its duration in minutes and nullable
 * poster and container extension.
 */
package app.home.state

data class FlashCineItem(
    val vodId: Int,
    val title: String,
    val rating: String,
    val year: String,
    val genres: String,
    val durationMinutes: Int,
    val posterUrl: String?,
    val containerExtension: String?,
)
