/*
 * Width and height Dimension pair.
 */
package app.dimension

data class Size(
    val width: Dimension,
    val height: Dimension,
) {
    companion object {
        /**
         * Both sides undefined; a static field for Java.
         */
        @JvmField
        val UNDEFINED: Size = Size(UndefinedDimension.UNDEFINED, UndefinedDimension.UNDEFINED)
    }
}
