/*
 * Draws a left-side item picker over a dimming scrim, with enter and exit animations driven by the
 * visible flag. showItemPicker lists each SideMenuItem through drawItem and hands its
 * FocusRequester only to the selected row; a LaunchedEffect then calls PollingEffect to keep
 * requesting focus until the panel column reports focus. Choosing a row reports its itemId through
 * onItemSelect and then closes the panel through onDismiss. drawItem keeps its own focus flag and
 * recolors its border, background, icon and label with the theme accent while focused.
 */
@file:JvmName("PickerDialogKt")

package app.ui4

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import app.ui4.ColorUtils.currentColor
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val highlightColor = Color(0xFF080C09)
/**
 * Color of each row's subtitle line.
 */
val secondaryColor = Color(0xFF8B9993)
val borderColor = Color(0xFF7E8D85)

private const val NONE = 0



@Composable
fun showItemPicker(visible: Boolean,
                   items: List<SideMenuItem>,
                   onItemSelect: (String) -> Unit,
                   onDismiss: () -> Unit,
                   modifier: Modifier,
                   currentItemId: String,
                   iconFileName: String?,) {
    // Stays composed while hidden so the enter and exit animations can run; focus state is
    // reset on every opening.
    BackHandler(enabled = visible) { onDismiss() }
    // An id matching no item falls back to the last item; an empty list leaves nothing selected,
    // so no row gets the focus requester and the header is blank.
    val selectedItem = items.find { it.itemId == currentItemId } ?: items.lastOrNull()
    val selectedIcon = selectedItem?.itemId
    val focusRequester = remember { FocusRequester() }
    val focused = remember { mutableStateOf(false) }
    // Keyed on visible, so it restarts on each show or hide. Clearing the flag first keeps a focus
    // left over from the previous opening from ending the polling at once; on hide PollingEffect
    // returns without doing anything.
    LaunchedEffect(visible) {
        if (visible) focused.value = false
        PollingEffect(visible, focusRequester, focused)
    }
    Box(modifier.fillMaxSize()) {
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(tween(200)),
            exit = fadeOut(tween(150))
        ) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)))
        }
        // The offset lambda returns minus the full width, so the panel slides in from and out past
        // the left edge.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.align(Alignment.CenterStart),
            enter = slideInHorizontally(tween(300, easing = FastOutSlowInEasing)) { -it } + fadeIn(tween(200)),
            exit = slideOutHorizontally(tween(200, easing = LinearOutSlowInEasing)) { -it } + fadeOut(tween(150))
        ) {
            // hasFocus is true while any row inside has focus, which is the signal PollingEffect
            // stops on.
            Column(Modifier.onFocusChanged { focused.value = it.hasFocus }) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The header shows the raw itemId of the selected item, not its label.
                    Text(
                        text = selectedIcon.orEmpty(),
                    )
                }
                items.forEach { item ->
                    drawItem(item, if (item.itemId == selectedIcon) focusRequester else null) {
                        onItemSelect(item.itemId)
                        onDismiss()
                    }
                }
            }
        }
    }
}

@Composable
fun drawItem(item: SideMenuItem, focusRequester: FocusRequester?, onSelect: () -> Unit) {
    // Per-row focus flag set by onFocusChanged below; it drives the background, border, icon tint
    // and label weight.
    var isFocused by remember { mutableStateOf(false) }
    val accentColor = currentColor()
    val shape = RoundedCornerShape(8.dp)
    var itemModifier = Modifier
        .width(226.dp)
        .heightIn(min = 42.dp)
        .clip(shape)
        .background(if (isFocused) accentColor.copy(alpha = 0.09f) else Color.Transparent, shape)
        .border(1.5.dp, if (isFocused) accentColor else Color.Transparent, shape)
    // Only the selected row receives the shared requester, so requestFocus lands on it.
    if (focusRequester != null) {
        itemModifier = itemModifier.focusRequester(focusRequester)
    }
    Row(
        modifier = itemModifier
            .onFocusChanged { isFocused = it.isFocused }
            .clickable { onSelect() }
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color.White.copy(alpha = 0.05f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = item.icon,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = if (isFocused) accentColor else Color(0xFFC9D2CD)
            )
        }
        Spacer(Modifier.width(9.dp))
        // The weight lets the text column fill what remains of the 226.dp row, so long labels and
        // subtitles end in an ellipsis on one line.
        Column(Modifier.weight(1f)) {
            Text(
                text = item.label,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = if (isFocused) FontWeight.SemiBold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = item.subtitle,
                modifier = Modifier.padding(top = 1.5.dp),
                color = secondaryColor,
                fontSize = 8.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
