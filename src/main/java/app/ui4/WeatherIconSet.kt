package app.ui4

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

object WeatherIconSet {
    /**
     * Five corner sizes, passed from extra small to extra large in that order.
     */
    val iconSet: Shapes = Shapes(
        RoundedCornerShape(CornerSizes.EXTRA_SMALL.dp),
        RoundedCornerShape(CornerSizes.SMALL.dp),
        RoundedCornerShape(CornerSizes.MEDIUM.dp),
        RoundedCornerShape(CornerSizes.LARGE.dp),
        RoundedCornerShape(CornerSizes.EXTRA_LARGE.dp),
    )
}

/** Radios de esquina de las formas del tema, en dp. */
object CornerSizes {
    const val EXTRA_SMALL = 4f
    const val SMALL = 8f
    const val MEDIUM = 12f
    const val LARGE = 16f
    const val EXTRA_LARGE = 28f
}
