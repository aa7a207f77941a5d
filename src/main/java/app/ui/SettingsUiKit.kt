package app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui4.Keyboard
import app.ui4.KeyboardLayout2

/** The settings screens' accent (focus and selection) colour. */
val AccentColor = Color(0xFF3DDC84)

/** Margins of a full screen on a TV (overscan-safe). */
val ScreenMarginHorizontal = 48.dp
val ScreenMarginVertical = 27.dp

/** A focusable button of the dialogs below: accent border when focused. */
@Composable
private fun KitButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    Box(
        modifier = modifier
            .height(30.dp)
            .background(if (focused.value) AccentColor.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.06f), RoundedCornerShape(8.dp))
            .border(if (focused.value) 1.5.dp else 0.75.dp, if (focused.value) AccentColor else Color.White.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
            .onFocusChanged { focused.value = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = Color.White, fontSize = 11.sp)
    }
}

@Composable
private fun DialogFrame(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    BackHandler(onBack = onDismiss)
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.72f)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.width(420.dp).background(Color(0xFF0D1210), RoundedCornerShape(12.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) { content() }
    }
}

/** Confirmation over a screen: a small header, a question, its text, and [confirmar] / "Cancelar". */
@Composable
fun ConfirmDialog(
    cabecera: String,
    titulo: String,
    mensaje: String,
    confirmar: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val first = remember { FocusRequester() }
    DialogFrame(onDismiss) {
        Text(cabecera, color = AccentColor, fontSize = 8.5.sp)
        Text(titulo, color = Color.White, fontSize = 15.sp)
        Text(mensaje, color = Color(0xFF9FB0A7), fontSize = 10.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            KitButton(confirmar, Modifier.focusRequester(first), onConfirm)
            KitButton("Cancelar", onClick = onDismiss)
        }
    }
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
}

/**
 * Entry of a 4-digit PIN: the digits typed so far show as dots; the fourth digit hands the PIN to
 * [onPin] and the pad empties. [error] shows under it; a new [reinicio] also empties it.
 */
@Composable
fun PinPad(titulo: String, subtitulo: String, onPin: (String) -> Unit, onDismiss: () -> Unit, error: String?, reinicio: Int) {
    val pin = remember(reinicio) { mutableStateOf("") }
    val first = remember { FocusRequester() }
    fun type(c: Char) {
        val next = pin.value + c
        if (next.length == 4) { pin.value = ""; onPin(next) } else pin.value = next
    }
    DialogFrame(onDismiss) {
        Text(titulo, color = Color.White, fontSize = 15.sp)
        Text(subtitulo, color = Color(0xFF9FB0A7), fontSize = 10.sp)
        Text("●".repeat(pin.value.length) + "○".repeat(4 - pin.value.length), color = AccentColor, fontSize = 22.sp)
        if (error != null) Text(error, color = Color(0xFFFF6B6B), fontSize = 10.sp)
        for (row in listOf("123", "456", "789")) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEach { c -> KitButton(c.toString(), if (c == '1') Modifier.focusRequester(first) else Modifier) { type(c) } }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            KitButton("0") { type('0') }
            KitButton("Borrar") { pin.value = pin.value.dropLast(1) }
            KitButton("Cancelar", onClick = onDismiss)
        }
    }
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
}

/**
 * The app's on-screen keyboard (app.ui4.Keyboard) for a short text of up to 40 characters. Each key
 * press hands the whole text to [onTextChange]; Down from the bottom row calls [onExitDown], Right
 * from a row's last key calls [onExitRight].
 */
@Composable
fun TvKeyboard(onTextChange: (String) -> Unit, onExitDown: () -> Unit, onExitRight: () -> Unit) {
    val text = remember { mutableStateOf("") }
    Keyboard(
        onTecla = { tecla ->
            text.value = KeyboardLayout2.aplicarTecla(text.value, tecla, 40)
            onTextChange(text.value)
        },
        onBack = onExitDown,
        onEnter = onExitRight,
    )
}
