/*
 * Lays out the side menu as a fixed-width column holding a title, one entry per SideMenuItem, and
 * a footer with a close hint and an optional version label. The column is a focus group, and
 * whether any of its children holds focus is written into visibleState, so focus entering or
 * leaving the panel is what the caller sees as shown or hidden. Releasing Back calls onDismiss.
 * Only the entry whose itemId equals selectedId is given focusRequester, letting the caller move
 * focus straight to the current selection; onSelect receives the entry that was chosen.
 */
package app.ui4

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Contenido del menú lateral mostrado dentro de un `AnimatedVisibility`. */
@Composable
fun AnimatedVisibilityScope.MenuPanelContent(
    onDismiss: () -> Unit,
    visibleState: MutableState<Boolean>,
    marcas: List<SideMenuItem>,
    selectedId: String,
    focusRequester: FocusRequester,
    onSelect: (SideMenuItem) -> Unit,
    versionLabel: String?
) {
    // fillMaxHeight is what lets the weighted spacer further down push the footer to the bottom;
    // the focus change listener sets visibleState to true while any entry inside has focus and
    // false once focus leaves the group.
    Column(
        Modifier
            .fillMaxHeight()
            .padding(start = Medidas.margenHorizontal, top = 32.dp, bottom = 32.dp)
            .width(230.dp)
            .focusProperties { canFocus = true }
            .focusGroup()
            .onFocusChanged { visibleState.value = it.hasFocus }
            .onKeyEvent {
                // Only the release of Back is handled and consumed; its press and every other key
                // return false and keep propagating.
                if (it.type == KeyEventType.KeyUp && it.key == Key.Back) {
                    onDismiss()
                    true
                } else {
                    false
                }
            }
    ) {
        // Header
        TitleText(
            style = LocalTextStyle.current.merge(
                TextStyle(color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            ),
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(28.dp))

        // El elemento seleccionado recibe el FocusRequester
        Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // Entries render in list order; an empty list leaves only the title and the footer.
            for (marca in marcas) {
                // When no itemId matches selectedId, no entry receives the requester.
                drawItem(
                    marca,
                    if (marca.itemId == selectedId) focusRequester else null,
                    { onSelect(marca) }
                )
            }
        }

        // Takes all leftover height, pinning the divider and footer to the bottom of the column.
        Spacer(Modifier.weight(1f))
        // Half-dp divider at 8% white separating the entries from the footer.
        Box(
            Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(Color.White.copy(alpha = 0.08f), RectangleShape)
        )
        // SpaceBetween keeps the close hint at the start and the version at the end; without a
        // version the hint stays alone at the start.
        Row(
            Modifier.fillMaxWidth().padding(top = 9.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                "\u25B6 CERRAR MENÚ",
                color = ColorPalette.placeholder,
                fontSize = 7.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 0.9.sp
            )
            // Version
            if (versionLabel != null) {
                // Drawn only when versionLabel is non-null, as the label prefixed by "V ".
                Text(
                    "V " + versionLabel,
                    color = ColorPalette.placeholder,
                    fontSize = 7.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.9.sp
                )
            }
        }
    }
}
