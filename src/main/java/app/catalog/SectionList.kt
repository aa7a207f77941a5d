package app.catalog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.ActionLine
import app.ui4.Colores
import app.ui4.Text
import app.ui4.optionList

/** Una sección con su título y, debajo, la fila de sus acciones (app/ui2/RenewalNotice, kind 1). */
@Composable
fun sectionList(title: String, items: List<ActionLine>) = Column {
    Text(title, color = Colores.leyenda, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
    optionList(items, title)
}
