/*
 * Shows the wait before a new code can be generated: a caption, then hours, minutes and seconds
 * stacked vertically, each over its own caption, with separators between. The values arrive as
 * ready-made strings, so nothing here computes or advances the time.
 */
package app.account.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.TextComposables

@Composable
fun CountdownContent(hours: String, minutes: String, seconds: String) {
    Spacer(Modifier.height(19.dp))
    TextComposables.Text("PODRÁS GENERAR UN NUEVO CÓDIGO EN", null, AppColors.caption, 8.5.sp, null, i2.r_2.c, 1.9.sp)
    Spacer(Modifier.height(8.dp))
    Column(modifier = Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        HeaderWithCaption(hours, "HORAS")
        TimeSeparator()
        HeaderWithCaption(minutes, "MINUTOS")
        TimeSeparator()
        HeaderWithCaption(seconds, "SEGUNDOS")
    }
}
