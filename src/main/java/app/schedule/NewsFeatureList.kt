/*
 * Renders the what's-new points as a vertical list, each a semibold white title over a smaller,
 * dimmer description, with 8 dp between points.
 */
package app.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import releases.ReleaseNoteEntry

/** The points of the what's-new dialog: each one's title and its short description. */
@Composable
fun NewsFeatureList(points: List<ReleaseNoteEntry>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Points are drawn in list order; an empty list leaves an empty column.
        points.forEach { point ->
            Column {
                Text(text = point.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // White at 70% alpha and 12 sp keeps the description visually below its 14 sp
                // title.
                Text(text = point.description, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
            }
        }
    }
}
