/*
 * Supplies one preset Size through resolve without any lookup.
 */
package app.dimension

class FixedSizeFetcher(
    private val size: Size,
) : SizeFetcher {
    override suspend fun resolve(): Size = size

    /**
     * Equality and hash follow only the held size.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is FixedSizeFetcher && size == other.size
    }

    override fun hashCode(): Int = size.hashCode()
}
