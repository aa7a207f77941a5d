/*
 * Draws a short label as small bold text in ColorOnAccent on a rounded box filled with
 * ColorUtils.accent().
 */
package app.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ColorUtils
import app.ui4.Text

/** Etiqueta corta sobre una carátula, como «NUEVO». */
@Composable
fun LabelBadge(text: String, modifier: Modifier = Modifier) {
    // The background is chained before the padding, so the accent box also covers the 5 by 2 dp
    // margin around the text.
    Text(
        text,
        modifier.background(ColorUtils.accent(), RoundedCornerShape(3.dp)).padding(horizontal = 5.dp, vertical = 2.dp),
        color = ColorOnAccent, fontSize = 7.5.sp, fontWeight = FontWeight.Bold,
    )
}
