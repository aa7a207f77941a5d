/*
 * Draws an on-screen keyboard from the rows in KeyboardLayout2, one KeyCell per key, with wide
 * keys sized to line up with regular ones. Each key gets a PendingResultGate chosen by its global
 * index, plus focus rules that block arrow movement at the keyboard's outer edges. At the right
 * edge and the bottom edge, the optional onEnter and onBack handlers take the place of that block.
 * Clicks report the pressed key through onTecla.
 */
@file:JvmName("KeyboardLayout")
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.ui4

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import app.layout.Borders
import app.ui4.ColorUtils.accent as accentColor

/**
 * Width of one regular key, and the unit that wide keys are measured in.
 */
val keySpacing = 38.dp

@Composable
fun Keyboard(
    onTecla: (KeyboardKey) -> Unit,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onEnter: (() -> Unit)? = null,
    enterEnabled: Boolean = true,
) {
    // One gate per key, remembered so the same gates survive recomposition; indiceDe must map
    // every key into 0 until totalTeclas.
    val cells = remember { List(KeyboardLayout2.totalTeclas) { PendingResultGate() } }

    // Restarts whenever enterEnabled changes and acts only when it becomes true; first() throws if
    // totalTeclas is 0.
    LaunchedEffect(enterEnabled) {
        if (enterEnabled) cells.first().hasPendingResult()
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        KeyboardLayout2.filas.forEachIndexed { rowIndex, row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                row.forEachIndexed { keyIndex, key ->
                    val globalIndex = KeyboardLayout2.indiceDe(rowIndex, keyIndex)
                    val isTopRow = rowIndex == 0
                    val isBottomRow = rowIndex == KeyboardLayout2.filas.lastIndex
                    val isFirstInRow = keyIndex == 0
                    val isLastInRow = keyIndex == row.lastIndex

                    // Focus may only leave the keyboard downwards / to the right when a handler exists
                    val edges = Borders(
                        isTopRow,
                        isBottomRow && onBack == null,
                        isFirstInRow,
                        isLastInRow && onEnter == null
                    )

                    // Wide keys span several regular keys plus the gaps between them
                    val keyWidth = when {
                        // Space spans 7 keys and the 6 gaps of 5dp between them: 7 × 38 + 6 × 5 =
                        // 296dp. Back and Clear span 3 keys: 3 × 38 + 2 × 5 = 124dp. These widths
                        // match the Row spacing, so the columns stay aligned.
                        key == KeyboardKey.Space -> keySpacing * 7 + 6 * 5.dp
                        key == KeyboardKey.Back || key == KeyboardKey.Clear -> keySpacing * 3 + 2 * 5.dp
                        else -> keySpacing
                    }
                    // The caller's modifier comes first in KeyCell's chain, so this key handler
                    // and these focus properties sit ahead of the cell's own modifiers.
                    KeyCell(
                        key = key,
                        width = keyWidth,
                        gate = cells[globalIndex],
                        onClick = { onTecla(key) },
                        modifier = Modifier
                            .onKeyEvent { event ->
                                if (event.type != KeyEventType.KeyDown) {
                                    // Only KeyDown is handled, so each press fires a handler once
                                    // and key-up events pass through.
                                    false
                                } else if (isLastInRow && onEnter != null && event.key == Key.DirectionRight) {
                                    onEnter()
                                    true
                                } else if (isBottomRow && onBack != null && event.key == Key.DirectionDown) {
                                    onBack()
                                    true
                                } else {
                                    // Any other key falls through to the focus system and the
                                    // properties below.
                                    false
                                }
                            }
                            .focusProperties {
                                // Cancel is applied only on the sides Borders marks blocked.
                                // Open sides keep the default focus search.
                                val cancel = FocusRequester.Cancel
                                // Example: the top-left key with both handlers set cancels up and
                                // left, and leaves down and right to the default search.
                                if (edges.top) up = cancel
                                if (edges.bottom) down = cancel
                                if (edges.left) left = cancel
                                if (edges.right) right = cancel
                            }
                    )
                }
            }
        }
    }
}

/**
 * Draws one key. A local focused flag drives its highlight, and onFocusChanged sits ahead of
 * clickable, so it tracks the focus of the clickable's focus target.
 */
@Composable
fun KeyCell(
    key: KeyboardKey,
    width: Dp,
    gate: PendingResultGate,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Starts unfocused and is updated only by onFocusChanged.
    var focused by remember { mutableStateOf(false) }
    // The same shape is used for clip, background and border, so all three outlines match.
    val shape = RoundedCornerShape(7.dp)

    Box(
        modifier = modifier
            .width(width)
            .height(34.dp)
            .clip(shape)
            .background(
                if (focused) accentColor().copy(alpha = 0.18f) else Color.White.copy(alpha = 0.05f),
                shape
            )
            .border(
                (if (focused) 1.5 else 0.5).dp,
                if (focused) accentColor() else Color.White.copy(alpha = 0.1f),
                shape
            )
            .pendingResultGate(gate)
            .onFocusChanged { focused = it.isFocused }
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // Used only by character keys and Back; Space and Clear keep a fixed gray label whatever
        // the focus state.
        val textColor = if (focused) Color.White else Color(0xFFE6ECE8)
        when (key) {
            is KeyboardKey.Character -> Text(
                text = key.value.toString(),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            KeyboardKey.Space -> Text(
                text = "ESPACIO",
                color = Color(0xFFAEB8B2),
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.2.sp
            )

            KeyboardKey.Clear -> Text(
                text = "VACIAR",
                color = Color(0xFFAEB8B2),
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.2.sp
            )

            // Back shows the erase-to-the-left symbol rather than a word.
            KeyboardKey.Back -> Text(
                text = "\u232b",
                color = textColor,
                fontSize = 15.sp
            )
        }
    }
}
