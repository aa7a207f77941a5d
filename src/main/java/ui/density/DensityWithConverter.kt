/*
 * A Density whose sp conversions go through a Converter: toSp scales the value up before packing
 * it with the sp unit type, and toPx accepts only sp values and scales them back down.
 */
package ui.density

import ui.fontscale.Converter

class DensityWithConverter(
    override val density: Float,
    override val fontScale: Float,
    val converter: Converter,
) : Density {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DensityWithConverter) return false

        // Floats are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals consistent with hashCode.
        if (density.compareTo(other.density) != 0) return false
        if (fontScale.compareTo(other.fontScale) != 0) return false
        if (converter != other.converter) return false
        return true
    }

    override fun hashCode(): Int {
        var result = density.hashCode()
        result = 31 * result + fontScale.hashCode()
        result = 31 * result + converter.hashCode()
        return result
    }

    // 4294967296L is the unit type of sp values
    override fun toSp(value: Float): Long {
        return android.support.v4.media.session.c_2.Q(4294967296L, converter.scaleUp(value))
    }

    override fun toPx(value: Long): Float {
        // Any other unit type makes check throw IllegalStateException.
        check(UnitType.same(PackedUnit.typeOf(value), 4294967296L)) {
            "Only Sp can convert to Px"
        }
        return converter.scaleDown(PackedUnit.valueOf(value))
    }

    override fun toString(): String {
        return "DensityWithConverter(density=$density, fontScale=$fontScale, converter=$converter)"
    }
}
