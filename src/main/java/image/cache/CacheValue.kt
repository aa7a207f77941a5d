/*
 * Pairs a cached bitmap with its string extras; values are equal only when both the bitmap and the
 * extras are equal, and the hash combines both.
 */
package image.cache

import android.graphics.Bitmap

data class CacheValue(
    val bitmap: Bitmap,
    val extras: Map<String, String>,
) {

    override fun equals(other: Any?): Boolean {
        return this === other ||
            (other is CacheValue && bitmap == other.bitmap && extras == other.extras)
    }

    override fun hashCode(): Int {
        var result = bitmap.hashCode()
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String {
        return "Value(bitmap=$bitmap, extras=$extras)"
    }
}
