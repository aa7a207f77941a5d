/*
 * Raises the legibility of small text styles. styleForRole gives row titles a fixed bold 13.5 sp
 * style and sends every other role to enlargeSmallText. That function only changes sp sizes above
 * 0 and below 12: it bumps the size, rescales letter spacing as a share of the size, enforces a
 * minimum weight and stretches the line height. It also swaps the listed muted colors for the
 * lighter ones in colorRanges.
 */
package app.ui4

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.min

/** Colores opacos (clave) que se sustituyen por otro más claro (valor) conservando la opacidad. */
val colorRanges: Map<Long, Long> = mapOf(
    0xFF7E8D85 to 0xFFA3B1AA,
    0xFF8B9993 to 0xFFB0BDB6,
    0xFF9FB0A7 to 0xFFBAC7C0,
    0xFF6E7B74 to 0xFFA3B1AA,
    0xFFE6ECE8 to 0xFFEEF2EF
)

/**
 * Ajusta un estilo según su rol: los títulos de fila usan un estilo fijo y los textos
 * menores de 12 sp se agrandan, refuerzan y aclaran para que sigan siendo legibles.
 */
fun styleForRole(style: TextStyle, rol: TextRole): TextStyle = when (rol) {
    // The line height becomes 13.5 × 1.2 = 16.2 sp only when the incoming style sets one; an
    // unspecified line height stays unspecified.
    TextRole.TITULO_DE_FILA -> style.copy(
        fontSize = 13.5.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.em,
        lineHeight = if (style.lineHeight.isSpecified) 13.5.sp * 1.2f else style.lineHeight
    )
    else -> enlargeSmallText(style)
}

private fun enlargeSmallText(style: TextStyle): TextStyle {
    val fontSize = style.fontSize
    val fontWeight = style.fontWeight
    var letterSpacing = style.letterSpacing
    // Sizes that are not in sp, including unspecified and em sizes, as well as zero, negative and
    // 12 sp or larger sizes, come back unchanged.
    if (!fontSize.isSp || fontSize.value <= 0f || fontSize.value >= 12f) {
        return style
    }
    // For example, 7 sp becomes 9.5, 7.5 becomes 10, 8 becomes 10.5 and 9.5 becomes 11; above that
    // one sp is added, capped at 12, so 10 gives 11 and 11.5 gives 12.
    val size = when {
        fontSize.value <= 7f -> 9.5f
        fontSize.value <= 7.5f -> 10f
        fontSize.value <= 9f -> 10.5f
        fontSize.value <= 9.5f -> 11f
        else -> min(12f, fontSize.value + 1f)
    }
    // Espaciado relativo al tamaño de letra
    val ratio: Float? = when {
        // An em spacing is already a share of the size, while an sp spacing is divided by the old
        // size, so 0.9 sp on a 7 sp font gives about 0.129.
        letterSpacing.isUnspecified -> null
        letterSpacing.isEm -> letterSpacing.value
        else -> letterSpacing.value / fontSize.value
    }
    val base = fontWeight ?: FontWeight.Normal
    val minWeight = if (style.fontFamily == FontFamily.Monospace) {
        FontWeight.SemiBold
    } else if (fontSize.value <= 9f) {
        FontWeight.Medium
    } else {
        null
    }
    if (ratio != null) {
        // Positive ratios are halved and clamped to 0.04–0.12 em, so 0.129 becomes about 0.064 em;
        // zero or negative ratios are kept as they are, in em.
        letterSpacing = (if (ratio <= 0f) ratio else (ratio / 2f).coerceIn(0.04f, 0.12f)).em
    }
    // Weight only ever rises. A monospace style is lifted to at least SemiBold and a 9 sp or
    // smaller one to at least Medium, with a null weight counted as Normal; otherwise the original
    // weight, even null, is kept.
    val weight = if (minWeight != null && base.weight < minWeight.weight) minWeight else fontWeight
    var lineHeight = style.lineHeight
    if (lineHeight.isSp) {
        // Keeps the original gap between line height and size but never goes below 1.15 times the
        // new size: 9 sp with 11.5 sp lines becomes 10.5 sp with max(13, 12.075) = 13 sp.
        lineHeight = max(size - fontSize.value + lineHeight.value, size * 1.15f).sp
    }
    var color = style.color
    if (color != Color.Unspecified) {
        val opaque = color.copy(alpha = 1f)
        // Matching on the opaque color lets a listed color at any alpha be replaced, and the
        // original alpha is then put back on the replacement.
        val entry = colorRanges.entries.firstOrNull { Color(it.key) == opaque }
        if (entry != null) {
            color = Color(entry.value).copy(alpha = color.alpha)
        }
    }
    return style.copy(
        color = color,
        fontSize = size.sp,
        fontWeight = weight,
        letterSpacing = letterSpacing,
        lineHeight = lineHeight
    )
}
