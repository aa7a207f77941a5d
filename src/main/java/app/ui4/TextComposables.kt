/*
 * Wraps the material3 Text so that every text in the app gets its style from estiloDelTexto. That
 * helper starts from the given style, or from LocalTextStyle when none is given. It then lays the
 * loose parameters on top and, only when TextoUi.LocalTamanoDeTexto is GRANDE, passes the result
 * through styleForRole. A null modifier becomes Modifier, and a null onTextLayout becomes an empty
 * lambda, before either reaches material3. AnnotatedText follows the same path but never sets a
 * font family or alignment of its own.
 */
package app.ui4

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import ui.TamanoDeTexto
import ui.TextoUi

/** Papel de un texto; con el tamaño de texto grande cada papel se ajusta con styleForRole. */
enum class TextRole {
    /**
     * Used whenever a caller passes no role, so with large text an untagged Text is still
     * adjusted, as NORMAL.
     */
    NORMAL,
    TITULO_DE_FILA,
}

/**
 * Estilo final de un texto: el dado (o el heredado) con los parámetros sueltos encima y, si el
 * usuario eligió el texto grande, ajustado a su papel.
 */
@Composable
private fun estiloDelTexto(
    style: TextStyle?,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight?,
    fontFamily: FontFamily?,
    letterSpacing: TextUnit,
    textAlign: TextAlign?,
    lineHeight: TextUnit,
    role: TextRole?,
): TextStyle {
    // In merge, the argument's specified values win. For example, a style with 14.sp plus fontSize
    // = 18.sp gives 18.sp, while fontSize left Unspecified keeps 14.sp. A null textAlign is turned
    // into Unspecified so the base alignment survives.
    val base = (style ?: LocalTextStyle.current).merge(
        TextStyle(
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            letterSpacing = letterSpacing,
            textAlign = textAlign ?: TextAlign.Unspecified,
            lineHeight = lineHeight,
        )
    )
    // With any text size other than GRANDE the merged style is returned as is, so role has no
    // effect there.
    return if (TextoUi.LocalTamanoDeTexto.current == TamanoDeTexto.GRANDE) styleForRole(base, role ?: TextRole.NORMAL) else base
}

/** Texto de la app: el Text de material3 con el tamaño de texto que eligió el usuario. */
@Composable
fun Text(
    text: String,
    modifier: Modifier? = null,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle? = null,
    role: TextRole? = null,
) {
    // Fully qualified so the call reaches material3's Text and not this file's function of the
    // same name.
    androidx.compose.material3.Text(
        text,
        modifier ?: Modifier,
        style = estiloDelTexto(style, color, fontSize, fontWeight, fontFamily, letterSpacing, textAlign, lineHeight, role),
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        onTextLayout = onTextLayout ?: {},
    )
}

/** Texto con estilos por tramos. */
@Composable
fun AnnotatedText(
    text: AnnotatedString,
    modifier: Modifier? = null,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    inlineContent: Map<String, InlineTextContent> = mapOf(),
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle? = null,
    role: TextRole? = null,
) {
    // Passes null for fontFamily and textAlign, so both come only from style or LocalTextStyle.
    androidx.compose.material3.Text(
        text,
        modifier ?: Modifier,
        style = estiloDelTexto(style, color, fontSize, fontWeight, null, letterSpacing, null, lineHeight, role),
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        inlineContent = inlineContent,
        onTextLayout = onTextLayout ?: {},
    )
}
