package ui

import androidx.compose.foundation.layout.height
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Other names under which the screens read pieces of the kit (app.ui4) where an import alias can't stand
// for them (a piece put together); plain renames are import aliases at the callers.

/**
 * Las acciones del recordatorio de renovación y, debajo, que la renovación también se pide desde Mi
 * cuenta (app/ui2/RenewalNotice, kind 0).
 */
@Composable
fun NoticeActions(actions: List<app.ui4.ActionLine>, testTag: String) =
    androidx.compose.foundation.layout.Column {
        app.ui4.optionList(actions, testTag)
        androidx.compose.foundation.layout.Spacer(Modifier.height(10.dp))
        app.ui4.Text("También puedes pedir la renovación desde Mi cuenta.", color = app.ui4.Colors.darkGray, fontSize = 9.5.sp)
    }
