/*
 * Renders one home catalog card, choosing by a fixed case number how to read the untyped item and
 * which of its fields feed the shared catalog item composable.
 */
package app.home.state

import androidx.compose.runtime.Composable
import app.schedule.HomeComposables
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity

class MediaCardContent(private val itemCase: Int) {
    @Composable
    operator fun invoke(item: Any, selected: Boolean, focused: Boolean) {
        // The case is fixed at construction, so an item whose type differs from what the case
        // expects fails the cast with a ClassCastException.
        when (itemCase) {
            0 -> {
                val it = item as SeguirViendoItem
                HomeComposables.catalogItem(
                    it.name,
                    it.artwork,
                    isSelected = selected,
                    isFocused = focused,
                    type = it.type,
                    id = it.id,
                    sublabel = it.label,
                    showProgress = it.unavailable,
                )
            }
            1 -> {
                val it = item as VodCacheEntity
                // Uses the movie image, falling back to the stream icon when that is null, and
                // fixes the type to vod.
                HomeComposables.catalogItem(
                    it.name,
                    it.movieImage ?: it.streamIcon,
                    isSelected = selected,
                    isFocused = focused,
                    type = "vod",
                    id = it.vodId,
                )
            }
            else -> {
                // Any case other than 0 or 1 treats the item as a series entry.
                val it = item as SeriesCacheEntity
                HomeComposables.catalogItem(
                    it.name,
                    it.cover,
                    isSelected = selected,
                    isFocused = focused,
                    type = "series",
                    id = it.seriesId,
                )
            }
        }
    }
}
