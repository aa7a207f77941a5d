/*
 * Resolves a square Size from the display's pixel metrics; fetchers compare by Context.
 */
package app.dimension

import android.content.Context

class ScreenSizeFetcher(
    private val context: Context,
) : SizeFetcher {
    override suspend fun resolve(): Size {
        val dm = context.resources.displayMetrics
        // The longer side wins, so a 1920x1080 display yields 1920 for both width and height.
        val maxDimension = maxOf(dm.widthPixels, dm.heightPixels)
        val dimension = PixelDimension(maxDimension)
        return Size(dimension, dimension)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ScreenSizeFetcher && context == other.context
    }

    override fun hashCode(): Int = context.hashCode()
}
