/*
 * Draws the activation-code screen and its on-screen keyboard, which is driven by directional
 * keys. ActivationKeypad lays out the title, the typed code and a status line, then passes its
 * callbacks to PinPad. PinPad renders the key rows from rows, then a bottom row with the OK button
 * and optional extra buttons. Each key gets a Borders value from its row index and its position
 * among the row's active keys, and each button composable turns those flags into cancelled focus
 * moves. Enter or the remote's center key triggers the focused button on key release, and PinPad
 * requests focus on the Q key once when it first appears.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.account.ui.CodeDisplay
import app.layout.Borders
import app.ui4.Header
import app.ui4.ThemeColors
import com.dorvivik.core.network.central.CentralError
import format.DurationFormatter
import app.ui.FocusAnchor as InitialFocus
import app.ui4.Medidas.margenHorizontal as ScreenHorizontalPadding
import app.ui4.ColorUtils.accent as accentColor
import app.ui.focusAnchor as focusOnStart

/*
 * Orden: 1234567890 / QWERTYUIOP / ASDFGHJKLÑ / ZXCVBNM Borrar
 * La Ñ se muestra pero queda inactiva.
 */
private val digitsRow = "1234567890".map { CharKey(it, true) }
/**
 * The second CharKey argument is the active flag that PinPad reads through key.active; every
 * letter and digit here is created active.
 */
private val qRow = "QWERTYUIOP".map { CharKey(it, true) }
private val aRow = "ASDFGHJKL".map { CharKey(it, true) }
/**
 * The Ñ key is appended as inactive, so this row has 10 entries but only 9 of them count toward
 * enabledCounts.
 */
private val aRowWithN = aRow + CharKey('Ñ', false)
/**
 * In rows, this row gets the ObjectKey appended; ObjectKey is not a CharKey, so it counts as
 * active, giving this row 8 active keys.
 */
private val zRow = "ZXCVBNM".map { CharKey(it, true) }

// Cada fila la renderiza el Row de PinPad.
val rows = listOf(
    digitsRow,
    qRow,
    aRowWithN,
    zRow + ObjectKey.objectKey,
)

// Teclas activas de cada fila, más una entrada final para la fila inferior de acciones.
val enabledCounts = rows.map { row -> row.count { it !is CharKey || it.active } } + 1

/**
 * Pantalla del código de activación: cabecera, título, el código tecleado como `XXXX-XXXX`, la
 * línea de estado (comprobando o el error con el próximo intento) y el teclado. OK se activa con 8
 * caracteres y lee "Reintentar" si el error es reintentable.
 */
@Composable
fun ActivationKeypad(
    codigo: String,
    comprobando: Boolean,
    onTecla: (Char) -> Unit,
    onBorrar: () -> Unit,
    onActivar: () -> Unit,
    error: CentralError?,
    onVerPantallaError: (() -> Unit)?,
    onReportar: (() -> Unit)?,
    proximaComprobacionMs: Long?,
) {
    // The Header sits in the top-left corner of the full-screen box, and the main column is
    // centered below it with 62 dp of top padding.
    Box(Modifier.fillMaxSize().background(ThemeColors.background)) {
        Header(Modifier.align(Alignment.TopStart).padding(start = ScreenHorizontalPadding, top = 24.dp))
        Column(
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 62.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("ACTIVAR ESTE DISPOSITIVO", color = accentColor(), fontSize = 8.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 0.26.em)
            Spacer(Modifier.height(6.dp))
            Text("Introduce tu código", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(
                "Te lo da tu administrador, o tu dispositivo principal si ya tienes la aplicación. Ejemplo: ABCD-1234",
                color = Color(0xFF9FB0A7),
                fontSize = 11.5.sp
            )
            Spacer(Modifier.height(16.dp))
            // CodeDisplay receives the raw code exactly as the caller holds it, hyphen included if
            // present.
            CodeDisplay(codigo)
            // The status box keeps a fixed 30 dp height whether it shows the progress row, the
            // error text or nothing.
            Box(Modifier.height(30.dp), contentAlignment = Alignment.Center) {
                // Mientras se comprueba, el indicador ocupa el sitio del error.
                if (comprobando) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(12.dp),
                            color = accentColor(),
                            strokeWidth = 1.5.dp,
                            trackColor = accentColor().copy(alpha = 0.18f)
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Comprobando el código…", color = Color(0xFFC9D2CD), fontSize = 11.sp)
                    }
                } else if (error != null) {
                    // When proximaComprobacionMs is null, siguiente is the empty string and only
                    // the error message shows; otherwise the formatted duration is appended after
                    // a space.
                    val siguiente = proximaComprobacionMs?.let { " " + DurationFormatter.format(it) } ?: ""
                    Text(
                        error.userMessage + siguiente,
                        modifier = Modifier.widthIn(max = 520.dp),
                        color = Color(0xFFFFB86B),
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // El código está completo con 8 caracteres sin contar el guion.
            val completo = codigo.replace("-", "").length == 8 && !comprobando
            // The enabled flag only gates the OK button; the character keys and Borrar stay usable
            // while the code is being checked. With the code "ABCD-1234", removing the hyphen
            // leaves 8 characters, so OK is enabled unless comprobando is true.
            PinPad(
                enabled = completo,
                onCharClick = onTecla,
                onBackspaceClick = onBorrar,
                onOkClick = onActivar,
                okLabel = if (error != null && error.isRetryable) "Reintentar" else "Activar",
                cancelLabel = if (onVerPantallaError != null) "Reiniciar la app" else null,
                onCancelClick = { onVerPantallaError?.invoke() },
                actionLabel = if (onReportar != null) "Notificar incidencia" else null,
                onActionClick = { onReportar?.invoke() },
            )
        }
    }
}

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
    // The anchor is remembered so that the same instance is attached to the Q key and targeted by
    // the focus request.
    val initialFocus = remember { InitialFocus() }
    // Al mostrarse, el foco va a la primera tecla de la fila QWERTY.
    LaunchedEffect(Unit) { initialFocus.requestFocus() }

    // focusGroup groups all keys and the bottom buttons as one unit for focus traversal.
    Column(
        modifier = modifier.focusGroup(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // rowIndex is also used to index enabledCounts, so rows and enabledCounts must stay in the
        // same order.
        rows.forEachIndexed { rowIndex, row ->
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Posición entre las teclas activas de la fila; las inactivas no avanzan.
                var realIndex = 0

                for (key in row) {
                    val isActive = key !is CharKey || key.active
                    // enabledCounts is [10, 10, 9, 8, 1], so its last index is 4 and no key row,
                    // whose indices run from 0 to 3, is marked bottom. Left and right are judged
                    // from realIndex before it is incremented. For example, L at realIndex 8 in
                    // row 2 matches 9 - 1 and gets the right flag, while the inactive Ñ after it
                    // sees 9 and does not.
                    val borders = Borders(
                        rowIndex == 0,
                        rowIndex == enabledCounts.size - 1,
                        realIndex == 0,
                        realIndex == enabledCounts[rowIndex] - 1
                    )
                    // Only row 1 at active position 0, which is the Q key, gets the focus anchor.
                    val isFirstKey = rowIndex == 1 && realIndex == 0

                    // Inactive keys do not advance realIndex, so active keys after them keep
                    // consecutive positions.
                    if (isActive) {
                        realIndex++
                    }

                    when (key) {
                        is CharKey -> {
                            // The key width in dp is passed as weight: 35 for each character key.
                            KeyButton(
                                text = key.charA.toString(),
                                weight = 35f,
                                enabled = isActive,
                                onClick = { onCharClick(key.charA) },
                                borders = borders,
                                initialFocus = if (isFirstKey) initialFocus else null
                            )
                        }

                        is ObjectKey -> {
                            // Borrar is always enabled and is 113 dp wide; it is the last active
                            // entry of its row, so it gets the right border.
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

        // The buttons are collected as label-callback pairs in a fixed order, cancel first and
        // then the extra action; listOfNotNull drops the ones whose label is null.
        val actions = listOfNotNull(
            cancelLabel?.let { it to onCancelClick },
            actionLabel?.let { it to onActionClick },
        )

        // With no extra actions, OK is drawn alone, and keyPosition(0, emptyList) marks it both
        // left and right because 0 equals the list size.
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
                // OK always takes bottom-row position 0, so it is the only button with the left
                // flag.
                ActionButton(
                    text = okLabel,
                    okEnable = enabled,
                    onClick = onOkClick,
                    borders = keyPosition(0, actions)
                )
                // The extra buttons take positions 1 to n. The last one matches list.size and gets
                // the right flag: with two actions, OK is at 0, cancel at 1, and the report button
                // at 2 is marked right.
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
    // lastRow is 4 and lastCol is 5, so the bottom check (4 == 4) is always true and the top check
    // (4 == 0) is always false. Only the left and right flags vary with i.
    val lastRow = enabledCounts.lastIndex
    val i0 = i
    val firstCol = 0
    val lastCol = enabledCounts.size

    return Borders(
        lastRow == 0,
        lastRow == lastCol - 1,
        i0 == firstCol,
        i0 == list.size
    )
}

/**
 * Draws the pill-shaped OK button. It stays focusable when disabled, but the click lambda ignores
 * presses until okEnable is true.
 */
@Composable
fun ActionButton(
    text: String,
    okEnable: Boolean,
    onClick: () -> Unit,
    borders: Borders
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = CircleShape
    // Solo actúa si el botón está habilitado.
    val click = { if (okEnable) onClick() }

    // The focus border is applied before alpha, so the white ring stays at full opacity while the
    // fill and label fade to 0.35 when the button is disabled.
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
                    // Returning true consumes the key-up event even when click does nothing
                    // because the button is disabled.
                    click()
                    true
                } else {
                    // Any other key or event type is left unhandled, so arrow keys still reach
                    // focus navigation.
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

/**
 * Draws an outlined secondary pill button for the optional actions; it is always focusable, and a
 * null onClick makes pressing it a no-op.
 */
@Composable
fun DigitButton(
    text: String,
    onClick: (() -> Unit)?,
    borders: Borders
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = CircleShape

    // The outer 1.5 dp white ring appears only while focused, and the thin 0.5 dp outline inside
    // the padding is always drawn.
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
                    // The press is consumed even when onClick is null.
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
 * Draws one key of the keyboard grid with a fixed width taken from weight and a 30 dp height.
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
    // interaction starts empty, so a disabled key gets no focusable modifier, is never focused,
    // and keeps isFocused false.
    var interaction: Modifier = Modifier
    // Disabled keys are dimmed to 0.3 alpha; since sized comes first in the chain, the alpha also
    // covers the background, border and label.
    val sized = Modifier
        .size(weight.dp, 30.dp)
        .alpha(if (enabled) 1f else 0.3f)

    // Las teclas inactivas no reciben foco ni pulsaciones.
    if (enabled) {
        // The anchor is attached only to an enabled key, so the initial focus request lands on a
        // focusable node.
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
                    // The handler consumes only key-up events for Enter or the center key; all
                    // other events pass through.
                    onClick()
                    true
                } else {
                    false
                }
            }
            .focusable()
    }

    // When focused, the key switches to an accent-tinted fill and a 1.5 dp accent border;
    // otherwise it has a faint white fill with a 0.5 dp outline.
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
