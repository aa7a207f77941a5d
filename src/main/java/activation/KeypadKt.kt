package activation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.layout.Borders
import ui.InitialFocus
import ui.accentColor
import ui.focusOnStart

/*
 * Orden: 1234567890 / QWERTYUIOP / ASDFGHJKLÑ / ZXCVBNM Borrar
 * La Ñ se muestra pero queda inactiva.
 */
private val digitsRow = "1234567890".map { CharKey(it, active = true) }
/**
 * Each row lists its keys left to right. Only keys with active set to true take focus and clicks.
 */
private val qRow = "QWERTYUIOP".map { CharKey(it, active = true) }
private val aRow = "ASDFGHJKL".map { CharKey(it, active = true) }
/**
 * Ñ is appended as an inactive key, so the third row has 10 keys but only 9 of them count in
 * enabledCounts.
 */
private val aRowWithN = aRow + CharKey('Ñ', active = false)
private val zRow = "ZXCVBNM".map { CharKey(it, active = true) }

// Cada fila la renderiza el Row de PinPad.
val rows = listOf(
    digitsRow,
    qRow,
    aRowWithN,
    zRow + ObjectKey,
)

// Teclas activas de cada fila, más una entrada final para la fila inferior de acciones.
val enabledCounts = rows.map { row -> row.count { it !is CharKey || it.active } } + 1

/**
 * Teclado en pantalla: las filas de teclas y, debajo, el botón OK junto a las
 * acciones opcionales (cancelar y acción extra).
 */
@Composable
fun PinPad(
    enabled: Boolean,
    onCharClick: (Char) -> Unit,
    onBackspaceClick: () -> Unit,
    onOkClick: () -> Unit,
    modifier: Modifier = Modifier,
    okLabel: String = "OK",
    cancelLabel: String? = null,
    onCancelClick: (() -> Unit)? = null,
    actionLabel: String? = null,
    onActionClick: (() -> Unit)? = null,
) {
    val initialFocus = remember { InitialFocus() }
    // Al mostrarse, el foco va a la primera tecla de la fila QWERTY.
    LaunchedEffect(Unit) { initialFocus.request() }

    Column(
        modifier = modifier.focusGroup(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        rows.forEachIndexed { rowIndex, row ->
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Posición entre las teclas activas de la fila; las inactivas no avanzan.
                var realIndex = 0

                for (key in row) {
                    val isActive = key !is CharKey || key.active
                    // Computed before realIndex is incremented, so realIndex is this key's own
                    // position among the row's active keys. For the third row, L gets position 8
                    // and enabledCounts[2] - 1 = 8, so L is the right edge. Ñ also sees 8 because
                    // inactive keys don't advance realIndex, but its border is unused since
                    // KeyButton skips focusProperties when the key is inactive.
                    val borders = Borders(
                        top = rowIndex == 0,
                        bottom = rowIndex == enabledCounts.size - 1,
                        left = realIndex == 0,
                        right = realIndex == enabledCounts[rowIndex] - 1
                    )
                    // Q, the first active key of the QWERTY row, is the one that receives the
                    // initial focus.
                    val isFirstKey = rowIndex == 1 && realIndex == 0

                    if (isActive) {
                        realIndex++
                    }

                    when (key) {
                        is CharKey -> {
                            // Weight is used directly as the key width in dp: 35 for characters
                            // and 113 for Borrar.
                            KeyButton(
                                text = key.symbol.toString(),
                                weight = 35f,
                                enabled = isActive,
                                onClick = { onCharClick(key.symbol) },
                                borders = borders,
                                initialFocus = if (isFirstKey) initialFocus else null
                            )
                        }

                        ObjectKey -> {
                            KeyButton(
                                text = "Borrar",
                                weight = 113f,
                                enabled = true,
                                onClick = onBackspaceClick,
                                borders = borders
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(9.dp))

        // A label alone decides whether an action appears. Its callback may still be null.
        val actions = listOfNotNull(
            cancelLabel?.let { it to onCancelClick },
            actionLabel?.let { it to onActionClick },
        )

        // With no actions, OK is drawn alone. keyPosition(0, empty list) makes it both the left
        // and the right edge.
        if (actions.isEmpty()) {
            ActionButton(
                text = okLabel,
                okEnable = enabled,
                onClick = onOkClick,
                borders = keyPosition(0, actions)
            )
        } else {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ActionButton(
                    text = okLabel,
                    okEnable = enabled,
                    onClick = onOkClick,
                    borders = keyPosition(0, actions)
                )
                // Index + 1 because OK occupies position 0. With two actions, positions are 0, 1,
                // 2, and only 2 equals list.size, so only the last action gets the right edge.
                actions.forEachIndexed { index, (label, callback) ->
                    DigitButton(
                        text = label,
                        onClick = callback,
                        borders = keyPosition(index + 1, actions)
                    )
                }
            }
        }
    }
}

// Bordes de la fila inferior: el OK ocupa la posición 0 y las acciones van detrás.
fun keyPosition(i: Int, list: List<*>): Borders {
    // These are fixed to the action row, index 4. lastCol = 5, so bottom is always true and top
    // always false here. Only left and right depend on i.
    val lastRow = enabledCounts.lastIndex
    val i0 = i
    val firstCol = 0
    val lastCol = enabledCounts.size

    return Borders(
        top = lastRow == 0,
        bottom = lastRow == lastCol - 1,
        left = i0 == firstCol,
        right = i0 == list.size
    )
}

@Composable
fun ActionButton(
    text: String,
    okEnable: Boolean,
    onClick: () -> Unit,
    borders: Borders
) {
    // The OK button stays focusable when disabled. It only fades, and click does nothing.
    var isFocused by remember { mutableStateOf(false) }
    val shape = CircleShape
    // Solo actúa si el botón está habilitado.
    val click = { if (okEnable) onClick() }

    Box(
        modifier = Modifier
            .focusProperties {
                // En los bordes del teclado el foco no sale hacia ese lado.
                if (borders.top) up = FocusRequester.Cancel
                if (borders.bottom) down = FocusRequester.Cancel
                if (borders.left) left = FocusRequester.Cancel
                if (borders.right) right = FocusRequester.Cancel
            }
            .onFocusChanged { isFocused = it.isFocused }
            .onKeyEvent { event ->
                // Enter o el centro del mando pulsan el botón.
                if (event.type == KeyEventType.KeyUp &&
                    (event.key == Key.Enter || event.key == Key.DirectionCenter)
                ) {
                    click()
                    true
                } else {
                    false
                }
            }
            .focusable()
            .border(
                if (isFocused) 1.5.dp else 0.dp,
                if (isFocused) Color.White else Color.Transparent,
                shape
            )
            .padding(3.dp)
            .alpha(if (okEnable) 1f else 0.35f)
            .height(33.dp)
            .background(accentColor(), shape)
            .padding(horizontal = 17.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color(0xFF07120C),
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun DigitButton(
    text: String,
    onClick: (() -> Unit)?,
    borders: Borders
) {
    // Buttons for the optional actions in the bottom row.
    var isFocused by remember { mutableStateOf(false) }
    val shape = CircleShape

    Box(
        modifier = Modifier
            .focusProperties {
                // En los bordes del teclado el foco no sale hacia ese lado.
                if (borders.top) up = FocusRequester.Cancel
                if (borders.bottom) down = FocusRequester.Cancel
                if (borders.left) left = FocusRequester.Cancel
                if (borders.right) right = FocusRequester.Cancel
            }
            .onFocusChanged { isFocused = it.isFocused }
            .onKeyEvent { event ->
                // Enter o el centro del mando pulsan el botón.
                if (event.type == KeyEventType.KeyUp &&
                    (event.key == Key.Enter || event.key == Key.DirectionCenter)
                ) {
                    // The event is consumed even when onClick is null, so Enter on such a button
                    // does nothing further.
                    onClick?.invoke()
                    true
                } else {
                    false
                }
            }
            .focusable()
            .border(
                if (isFocused) 1.5.dp else 0.dp,
                if (isFocused) Color.White else Color.Transparent,
                shape
            )
            .padding(3.dp)
            .height(33.dp)
            .background(
                if (isFocused) accentColor().copy(alpha = 0.1f) else Color.White.copy(alpha = 0.05f),
                shape
            )
            .border(0.5.dp, Color.White.copy(alpha = 0.25f), shape)
            .padding(horizontal = 17.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * A keyboard key. When enabled is false, it gets no focus, key handling or border rules, so focus
 * traversal skips it and isFocused stays false.
 */
@Composable
fun KeyButton(
    text: String,
    weight: Float,
    enabled: Boolean,
    onClick: () -> Unit,
    borders: Borders,
    initialFocus: InitialFocus? = null,
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(6.dp)
    var interaction: Modifier = Modifier
    // Size and alpha are applied whether or not the key is active, so inactive keys keep their
    // place in the row.
    val sized = Modifier
        .size(weight.dp, 30.dp)
        .alpha(if (enabled) 1f else 0.3f)

    // Las teclas inactivas no reciben foco ni pulsaciones.
    if (enabled) {
        if (initialFocus != null) {
            interaction = interaction.focusOnStart(initialFocus)
        }
        interaction = interaction
            .focusProperties {
                // En los bordes del teclado el foco no sale hacia ese lado.
                if (borders.top) up = FocusRequester.Cancel
                if (borders.bottom) down = FocusRequester.Cancel
                if (borders.left) left = FocusRequester.Cancel
                if (borders.right) right = FocusRequester.Cancel
            }
            .onFocusChanged { isFocused = it.isFocused }
            .onKeyEvent { event ->
                // Enter o el centro del mando pulsan la tecla.
                if (event.type == KeyEventType.KeyUp &&
                    (event.key == Key.Enter || event.key == Key.DirectionCenter)
                ) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .focusable()
    }

    Box(
        modifier = sized
            .then(interaction)
            .background(
                if (isFocused) accentColor().copy(alpha = 0.1f) else Color.White.copy(alpha = 0.05f),
                shape
            )
            .border(
                if (isFocused) 1.5.dp else 0.5.dp,
                if (isFocused) accentColor() else Color.White.copy(alpha = 0.1f),
                shape
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
