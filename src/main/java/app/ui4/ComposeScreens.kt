/*
 * Composable screens and helpers for a TV app: a timed popup notice, connection-step progress, a
 * four-digit PIN flow, the app theme, brand logo and title, confirmation and list dialogs, weather
 * icons, small badges and a maintenance gate. Notices flow from CentroDeAvisos.avisoActual into
 * AvisoEmergenteHost. That host stays silent while the shared dialogosVisibles counter, raised and
 * lowered by ToggleOption, is above zero. ParentalPinGate reads the first settings value to choose
 * PedirPinDialog or CrearPinDialog. Both wrap PinDialog and pass back an error text and a reinicio
 * counter that clears the typed digits. rememberMantenimientoActivo finds the active maintenance
 * from a repository list refreshed over time, and MaintenanceGate shows it unless its id and
 * section pair is already in the shared mantenimientosDescartados set.
 */
@file:JvmName("ComposeScreens")
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.ui4

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import avisos.Aviso
import avisos.CentroDeAvisos
import avisos.TarjetaAviso
import com.dorvivik.app.tv.R
import com.dorvivik.core.network.panel.mantenimiento.Mantenimiento
import com.dorvivik.core.network.panel.mantenimiento.ReglasDeMantenimiento
import com.dorvivik.core.network.panel.mantenimiento.SeccionDelServicio
import com.dorvivik.core.network.weather.IconoDelTiempo
import app.layout.EstadoPaso
import app.layout.PasoConexion
import app.layout.PasoInicial as PantallaConexion
import app.layout.ScreenState as ProgresoConexion
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.pinlock.PinLockManager as ControlParental
import app.ui4.RequestCounters.pendingRequests as dialogosVisibles
import app.ui4.SharedKeySet.keys as mantenimientosDescartados
import ui.TamanoDeTexto
import ui.TextoUi
import app.ui4.Medidas.margenHorizontal as margenLateral

/** Muestra los avisos del panel como tarjeta emergente abajo a la derecha. */
@Composable
fun AvisoEmergenteHost(habilitado: Boolean, ocupado: Boolean) {
    // Collected as state so each new notice from CentroDeAvisos recomposes this host and re-keys
    // the first effect below.
    val avisoEntrante by CentroDeAvisos.avisoActual.collectAsState()
    // Kept apart from the incoming notice so the card can hide after its timer even while
    // avisoActual still holds the same value.
    val avisoMostrado = remember { mutableStateOf<Aviso?>(null) }
    // Open-dialog count kept by ToggleOption; any value above zero blocks new notices.
    val dialogos by dialogosVisibles.collectAsState()
    // No se muestran avisos mientras hay otra superposición abierta.
    val bloqueado = ocupado || dialogos > 0
    // Keyed on all three inputs, so unblocking or re-enabling runs it again and shows a notice
    // that arrived while blocked, if it is still the current one.
    LaunchedEffect(avisoEntrante, habilitado, bloqueado) {
        if (habilitado && !bloqueado && avisoEntrante != null) {
            avisoMostrado.value = avisoEntrante
        }
    }
    // Keyed on the shown notice: a different notice arriving within the five seconds cancels the
    // pending delay and starts a fresh countdown for the new card.
    LaunchedEffect(avisoMostrado.value) {
        if (avisoMostrado.value != null) {
            // Each notice stays on screen for 5,000 ms unless replaced or disabled first.
            delay(5_000)
            avisoMostrado.value = null
        }
    }
    // Disabling clears the card at once, even mid-countdown; the countdown effect then restarts
    // with null and does nothing.
    LaunchedEffect(habilitado) {
        if (!habilitado) {
            avisoMostrado.value = null
        }
    }
    // Fills the screen only to anchor the card at the bottom-right corner, inset by the side
    // margin and 36 dp from the bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(end = margenLateral, bottom = 36.dp),
        contentAlignment = Alignment.BottomEnd
    ) {
        // The lambda returns the card's full height as the offset, so it rises from one
        // card-height below its place and sinks back the same way.
        AnimatedVisibility(
            visible = avisoMostrado.value != null,
            enter = fadeIn() + slideInVertically { it },
            exit = fadeOut() + slideOutVertically { it }
        ) {
            // Renders the card only while a notice is held.
            avisoMostrado.value?.let { TarjetaAviso(it) }
        }
    }
}

/** Registra mientras está en composición que hay un diálogo visible. */
@Composable
fun ToggleOption(encendido: Boolean = false) {
    // Keyed on encendido so the counter stays balanced. For example, composing with true adds 1; a
    // change to false disposes the old effect and subtracts 1; leaving composition while false
    // changes nothing.
    DisposableEffect(encendido) {
        if (encendido) {
            // update applies the read-modify-write atomically on the shared flow, so several
            // dialogs can register at once without losing counts.
            dialogosVisibles.update { it + 1 }
        }
        // Undoes exactly the increment made when this effect started with encendido true.
        onDispose {
            if (encendido) {
                dialogosVisibles.update { it - 1 }
            }
        }
    }
}

/** Barras de progreso de los pasos de conexión y estado actual. */
@Composable
fun EncryptionStatus(
    progreso: ProgresoConexion,
    cifrando: Boolean
) {
    // Draws a row of step bars over a status line; cifrando swaps the status line for a single
    // "encrypted connection ready" label.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One bar and label per PasoConexion entry, in declaration order; a step is completed
            // when its ordinal is in progreso.llenos.
            PasoConexion.entries.forEach { paso ->
                val completado = progreso.llenos.contains(paso.ordinal)
                // No step counts as current while cifrando, so every bar is either full or faint
                // in that state.
                val esActual = !cifrando && paso == progreso.enCurso
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Completion takes precedence over being current, so a step in llenos that is
                    // also enCurso shows the full accent.
                    val color = if (completado) {
                        ColorUtils.accent()
                    } else if (esActual) {
                        ColorUtils.accent().copy(alpha = 0.3019608f)
                    } else {
                        ColorUtils.accent().copy(alpha = 0.2f)
                    }
                    // A 124 by 6 dp pill whose colour alone shows the step state.
                    Box(
                        modifier = Modifier
                            .width(124.dp)
                            .height(6.dp)
                            .background(color, CircleShape)
                    )
                    Spacer(Modifier.height(7.dp))
                    // Completed labels get a check mark appended; the current step is the only one
                    // set in SemiBold.
                    Text(
                        if (completado) paso.etiqueta + " \u2713" else paso.etiqueta,
                        color = if (completado) Paleta.textoPrincipal else if (esActual) Color.White else Paleta.textoApagado,
                        fontSize = 11.5.sp,
                        fontWeight = if (esActual) FontWeight.SemiBold else FontWeight.Medium
                    )
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        // In the ready state the spinner and progress text are replaced by an in-progress
        // StatusLabel.
        if (cifrando) {
            StatusLabel("Conexi\u00f3n cifrada preparada", EstadoPaso.EN_CURSO)
        } else {
            Row(
                modifier = Modifier.height(30.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The small spinner shows until progreso.listo, while the progress text stays
                // visible in both cases.
                if (!progreso.listo) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(13.dp),
                        color = ColorUtils.accent(),
                        strokeWidth = 1.5.dp,
                        trackColor = ColorUtils.accent().copy(alpha = 0.2f),
                        strokeCap = StrokeCap.Butt
                    )
                }
                // White SemiBold progress text, set in the same 30 dp row as the spinner so the
                // layout does not shift when the spinner goes away.
                Text(
                    progreso.texto,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/** Alta de un PIN nuevo: se escribe dos veces y se guarda si coincide. */
@Composable
fun CrearPinDialog(
    control: ControlParental,
    onDesbloqueado: () -> Unit,
    onCancelar: () -> Unit,
    subtitulo: String
) {
    // Scope tied to this dialog; a save launched here is cancelled if the dialog leaves
    // composition first.
    val scope = rememberCoroutineScope()
    // null means the first entry; otherwise it holds the first PIN while the user confirms it.
    val primerPin = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Bumped on every phase change so PinDialog's reinicio effect empties the dots for the next
    // entry.
    val reinicios = remember { mutableIntStateOf(0) }
    // Title and subtitle follow the phase: the caller's subtitle on the first entry, a confirm
    // prompt on the second.
    val titulo = if (primerPin.value == null) "Elige un PIN" else "Repite el PIN"
    val texto = if (primerPin.value == null) subtitulo else "Escr\u00edbelo otra vez para confirmar"
    PinDialog(
        titulo,
        texto,
        onPin = { pin ->
            val primero = primerPin.value
            if (primero == null) {
                // Stores the first PIN, clears any earlier mismatch message and resets the keypad
                // for the repeat.
                primerPin.value = pin
                error.value = null
                reinicios.intValue++
            } else if (primero == pin) {
                // guardarPin suspends, and onDesbloqueado runs only after it returns, so the
                // caller unlocks after the PIN is stored.
                scope.launch {
                    control.guardarPin(pin)
                    onDesbloqueado()
                }
            } else {
                // A mismatch restarts from the first entry. For example, 1234 then 1243 returns to
                // "Elige un PIN" with empty dots and the mismatch error shown.
                primerPin.value = null
                error.value = "Los PIN no coinciden"
                reinicios.intValue++
            }
        },
        onCancelar = onCancelar,
        error = error.value,
        reinicio = reinicios.intValue
    )
}

/** Tema de la app con el color de acento de la marca. */
@Composable
fun EncryptionTheme(content: @Composable () -> Unit) {
    // The accent is read on each composition, but the colour scheme is rebuilt only when the
    // accent value changes.
    val acento = ColorUtils.accent()
    val colores = remember(acento) {
        darkColorScheme(
            primary = acento,
            onPrimary = Color(0xFF080C09),
            primaryContainer = Color(0xFF00C853),
            onPrimaryContainer = Color(0xFFFFFFFF),
            secondary = acento,
            onSecondary = Color(0xFF080C09),
            tertiary = Color(0xFFFFBF00),
            onTertiary = Color(0xFF080C09),
            background = Color(0xFF080C09),
            onBackground = Color(0xFFFFFFFF),
            surface = Color(0xFF0D1117),
            onSurface = Color(0xFFFFFFFF),
            surfaceVariant = Color(0xFF151B23),
            onSurfaceVariant = Color(0xFFB0B0B0),
            error = Color(0xFFFF6B6B),
            onError = Color(0xFF080C09),
            outline = acento.copy(alpha = 0.35f),
            outlineVariant = acento.copy(alpha = 0.12f)
        )
    }
    // The cast below assumes the view's context is an Activity, so the status-bar step is skipped
    // when the view reports edit mode.
    val view = LocalView.current
    if (!view.isInEditMode) {
        // Runs after every successful composition, keeping the status bar the same colour as the
        // scheme background, including after an accent change.
        SideEffect {
            (view.context as Activity).window.statusBarColor = colores.background.toArgb()
        }
    }
    // Everything inside content reads these colours, shapes and typography through MaterialTheme.
    MaterialTheme(
        colorScheme = colores,
        shapes = WeatherIconSet.iconSet,
        typography = TextThemeDefaults.textTheme,
        content = content
    )
}

/** Comprobación del PIN existente. */
@Composable
fun PedirPinDialog(
    control: ControlParental,
    onDesbloqueado: () -> Unit,
    onCancelar: () -> Unit,
    subtitulo: String
) {
    // Verification is launched in this composable's scope because verifyPin suspends.
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    val reinicios = remember { mutableIntStateOf(0) }
    PinDialog(
        "Introduce tu PIN",
        subtitulo,
        onPin = { pin ->
            scope.launch {
                // On a correct PIN the caller is told to unlock; the error from an earlier miss is
                // not cleared here.
                if (control.verifyPin(pin)) {
                    onDesbloqueado()
                } else {
                    // A wrong PIN shows the error, and bumping reinicio empties the dots so the
                    // user can try again at once.
                    error.value = "PIN incorrecto"
                    reinicios.intValue++
                }
            }
        },
        onCancelar = onCancelar,
        error = error.value,
        reinicio = reinicios.intValue
    )
}

/** Escudo de la marca: el icono propio si lo hay, si no el escudo incluido. */
@Composable
fun ShieldLogo(size: Dp, modifier: Modifier = Modifier) {
    // With a brand logo flagged, only the theme's icon bitmap is drawn; if that icon is null,
    // nothing renders at all.
    if (MarcaActual.tieneLogo) {
        val icono = ColorUtils.themeState.value?.icono
        if (icono != null) {
            Image(
                bitmap = icono,
                contentDescription = ColorUtils.currentThemeName(),
                modifier = modifier.size(size)
            )
        }
        // Returns so the bundled shield below is never drawn for a branded theme.
        return
    }
    // Bundled shield drawable, described with the current theme name.
    Image(
        painter = painterResource(R.drawable.etv_shield),
        contentDescription = ColorUtils.currentThemeName(),
        modifier = modifier.size(size)
    )
}

/** Nombre de la app: logotipo de la marca o el texto "DorviVik". */
@Composable
fun TitleText(
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle(fontSize = 32.sp, letterSpacing = (-0.01).em),
    fontWeight: FontWeight = FontWeight.Bold
) {
    // Branded themes show their own wordmark with the same modifier, style and weight.
    if (MarcaActual.tieneLogo) {
        BrandWordmark(modifier, style, fontWeight)
        return
    }
    // Two spans share one weight: the first part in white, the second in the accent colour.
    val texto = buildAnnotatedString {
        withStyle(SpanStyle(color = Color.White, fontWeight = fontWeight)) {
            append("Encryption")
        }
        withStyle(SpanStyle(color = ColorUtils.accent(), fontWeight = fontWeight)) {
            append("TV")
        }
    }
    // The style argument supplies the size and letter spacing, and the span colours override its
    // colour.
    Text(texto, modifier = modifier, style = style)
}

/** Teclado de PIN de cuatro dígitos. */
@Composable
fun PinDialog(
    titulo: String,
    subtitulo: String,
    onPin: (String) -> Unit,
    onCancelar: () -> Unit,
    error: String?,
    reinicio: Int
) {
    // Back cancels while this dialog is composed, whatever has been typed.
    BackHandler(enabled = true) { onCancelar() }
    // Typed digits live here, not in the callers; callers clear them only through reinicio.
    val digitos = remember { mutableStateOf("") }
    // Cada cambio de reinicio vacía lo escrito.
    LaunchedEffect(reinicio) {
        // Also runs on the first composition, when the text is already empty.
        digitos.value = ""
    }
    // The holder's requester is attached only to the "5" key, the centre of the keypad.
    val foco = remember { FocoInicial() }
    // Requested once on entry, so the D-pad starts on the centre key.
    LaunchedEffect(Unit) {
        foco.solicitante.requestFocus()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.72f)),
        contentAlignment = Alignment.Center
    ) {
        // Focusable panel whose key handler also receives events bubbling up from the focused key
        // inside it, so hardware digits and Backspace work as well as on-screen keys.
        Column(
            modifier = Modifier
                .width(302.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0D1210))
                .border(0.75.dp, ColorUtils.accent().copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                .focusProperties { canFocus = true }
                .focusable()
                .onKeyEvent { evento ->
                    if (evento.type != KeyEventType.KeyDown) {
                        // Only key-down events act; key-up and other types pass on unconsumed.
                        false
                    } else if (evento.key == Key.Backspace) {
                        // Removes the last digit; on an empty entry dropLast leaves it empty.
                        digitos.value = digitos.value.dropLast(1)
                        true
                    } else {
                        // Keys that produce no digit, such as D-pad arrows, fall through
                        // unconsumed so focus movement between keys keeps working.
                        val caracter = evento.utf16CodePoint.toChar()
                        if (caracter.isDigit()) {
                            // Hardware digits follow the same four-digit limit and auto-submit as
                            // on-screen keys.
                            agregarDigito(caracter, digitos, onPin)
                            true
                        } else {
                            false
                        }
                    }
                }
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = ColorUtils.accent()
                )
                Spacer(Modifier.width(6.dp))
                Text(titulo, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(5.dp))
            Text(
                subtitulo,
                color = Color(0xFF9FB0A7),
                fontSize = 9.5.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(14.dp))
            // Four dots fill from the left by digit count; for example, "12" fills the first two
            // and leaves two outlined.
            Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                for (indice in 0 until 4) {
                    // A filled dot drops its border by using a zero-width stroke.
                    val lleno = indice < digitos.value.length
                    Box(
                        modifier = Modifier
                            .size(13.dp)
                            .clip(CircleShape)
                            .background(if (lleno) ColorUtils.accent() else Color.Transparent)
                            .border(
                                if (lleno) 0.dp else 1.25.dp,
                                Color.White.copy(alpha = 0.35f),
                                CircleShape
                            )
                    )
                }
            }
            // The fixed 20 dp slot keeps the keypad from shifting when an error appears or goes
            // away.
            Box(modifier = Modifier.height(20.dp), contentAlignment = Alignment.Center) {
                if (error != null) {
                    Text(
                        error,
                        color = Paleta.error,
                        fontSize = 9.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // Each string is one keypad row; the last row holds the erase glyph, zero and the
            // confirm glyph, shown as "OK".
            val filas = listOf("123", "456", "789", "\u232b0\u2713")
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                filas.forEachIndexed { fila, teclas ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        teclas.forEachIndexed { columna, caracter ->
                            val texto = if (caracter == '\u2713') "OK" else caracter.toString()
                            // Erase drops one digit. OK submits only at exactly four digits, and
                            // reaching four already called onPin through agregarDigito, so OK then
                            // sends the same PIN again. Other keys append their digit.
                            PinKey(
                                texto,
                                if (caracter == '5') foco else null,
                                onClick = {
                                    when (caracter) {
                                        '\u232b' -> digitos.value = digitos.value.dropLast(1)
                                        '\u2713' -> if (digitos.value.length == 4) onPin(digitos.value)
                                        else -> agregarDigito(caracter, digitos, onPin)
                                    }
                                },
                                modifier = Modifier.focusProperties {
                                    // El foco no sale del teclado.
                                    if (fila == 0) up = FocusRequester.Cancel
                                    // Together with the other edge rules, this turns focus moves
                                    // off the 4 by 3 grid into no-ops; for example, Up on the top
                                    // row or Left on the first column stays put.
                                    if (fila == filas.lastIndex) down = FocusRequester.Cancel
                                    if (columna == 0) left = FocusRequester.Cancel
                                    if (columna == teclas.lastIndex) right = FocusRequester.Cancel
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Añade un dígito al PIN y lo entrega al completar cuatro. */
fun agregarDigito(digito: Char, digitos: MutableState<String>, onPin: (String) -> Unit) {
    // Ignores digits beyond four. For example, "123" plus '4' becomes "1234" and calls
    // onPin("1234"); a further '5' changes nothing until reinicio clears the entry.
    if (digitos.value.length < 4) {
        digitos.value = digitos.value + digito
        if (digitos.value.length == 4) {
            onPin(digitos.value)
        }
    }
}

/** Confirmación: el escudo, la pregunta, «Seguir viendo» (con el foco) y [textoConfirmar] (por defecto "Salir"). */
@Composable
fun ConfirmDialog(
    visible: Boolean,
    titulo: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    textoConfirmar: String = "Salir"
) {
    // Fades in over 160 ms and out over 200 ms; the content stays composed through the exit fade.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(160)),
        exit = fadeOut(tween(200))
    ) {
        // Registered only while the animated content is composed, so Back closes this dialog
        // instead of reaching screens behind it.
        BackHandler { onDismiss() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.78f)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .width(300.dp)
                    .background(Color(0xFF0D1210), RoundedCornerShape(14.dp))
                    .border(0.75.dp, ColorUtils.accent().copy(alpha = 0.28f), RoundedCornerShape(14.dp))
                    .padding(horizontal = 22.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The dialog card stacks the logo, the centred question, then the pair of buttons
                // from MainDialog.
                ShieldLogo(40.dp)
                Spacer(Modifier.height(13.dp))
                Text(titulo, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(17.dp))
                // «Seguir viendo» cierra, como Atrás.
                MainDialog("Seguir viendo", onDismiss, textoConfirmar, onConfirm)
            }
        }
    }
}

/** Icono del tiempo. */
@Composable
fun WeatherIcon(
    icono: IconoDelTiempo,
    size: Dp,
    modifier: Modifier
) {
    // The when has no else branch, so a new IconoDelTiempo constant fails to compile until it gets
    // an icon here.
    val vector = when (icono) {
        IconoDelTiempo.DESPEJADO -> WeatherIcons.clearIcon
        IconoDelTiempo.POCO_NUBOSO -> WeatherIcons.partlyCloudyIcon
        IconoDelTiempo.NUBLADO -> WeatherIcons.cloudyIcon
        IconoDelTiempo.LLUVIA -> WeatherIcons.rainIcon
        IconoDelTiempo.TORMENTA -> WeatherIcons.stormIcon
        IconoDelTiempo.NIEVE -> WeatherIcons.snowIcon
        IconoDelTiempo.NIEBLA -> WeatherIcons.fogIcon
        IconoDelTiempo.VIENTO -> WeatherIcons.windIcon
        IconoDelTiempo.NOCHE_DESPEJADA -> WeatherIcons.clearNightIcon
        IconoDelTiempo.NOCHE_NUBOSA -> WeatherIcons.cloudyNightIcon
    }
    // Decorative image with no content description; the size is applied on top of the caller's
    // modifier.
    Image(
        painter = rememberVectorPainter(vector),
        contentDescription = null,
        modifier = modifier.size(size)
    )
}

/** Franja "NUEVOS CAPÍTULOS"; con texto grande va una palabra por línea. */
@Composable
fun NewChaptersBanner(modifier: Modifier) {
    // With the large text size the label splits at its space into two rows, one word each;
    // otherwise it is one row.
    val tamano = TextoUi.LocalTamanoDeTexto.current
    val palabras = if (tamano == TamanoDeTexto.GRANDE) {
        "NUEVOS CAP\u00cdTULOS".split(' ')
    } else {
        listOf("NUEVOS CAP\u00cdTULOS")
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 4.dp, end = 4.dp, bottom = 6.5.dp)
            .background(ThemeColors.background.copy(alpha = 0.82f), RoundedCornerShape(3.dp))
            .padding(horizontal = 3.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The accent dot is drawn only before the first row.
        palabras.forEachIndexed { indice, palabra ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (indice == 0) {
                    Box(
                        modifier = Modifier
                            .size(3.dp)
                            .background(ColorUtils.accent(), CircleShape)
                    )
                }
                // With no soft wrap, one line and visible overflow, text wider than the narrow
                // column draws past its edges instead of wrapping or being cut.
                Text(
                    palabra,
                    color = ColorUtils.accent(),
                    fontSize = 5.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.SansSerif,
                    letterSpacing = 0.04.em,
                    textAlign = TextAlign.Center,
                    lineHeight = 6.5.sp,
                    overflow = TextOverflow.Visible,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    }
}

/** Etiqueta pequeña con un punto de acento delante del texto. */
@Composable
fun InfoRow(modifier: Modifier, texto: String) {
    // Translucent badge with rounded 3 dp corners; the dot and text share the accent colour.
    Row(
        modifier = modifier
            .background(ThemeColors.background.copy(alpha = 0.78f), RoundedCornerShape(3.dp))
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 3.5 dp accent dot set before the text.
        Box(
            modifier = Modifier
                .size(3.5.dp)
                .background(ColorUtils.accent(), CircleShape)
        )
        Text(
            texto,
            color = ColorUtils.accent(),
            fontSize = 7.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.08.em
        )
    }
}

/** Diálogo con una lista; se cierra con Atrás. */
@Composable
fun OptionListDialog(
    titulo: String,
    opciones: List<String>,
    onDismiss: () -> Unit,
    detalle: String?
) {
    // Handles Back events delivered through the back-dispatch path; the key handler below covers
    // Back key events that reach the focused list.
    BackHandler(enabled = true) { onDismiss() }
    val focoLista = remember { FocusRequester() }
    // Set on Back key-down so that only a full press inside this dialog dismisses it; a key-up
    // whose press began before the dialog appeared is ignored.
    val atrasPulsado = remember { mutableStateOf(false) }
    // Focus goes to the list column so key events bubble through the outer Box handler.
    LaunchedEffect(Unit) {
        focoLista.requestFocus()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f))
            .onKeyEvent { evento ->
                if (evento.key == Key.Back) {
                    if (evento.type == KeyEventType.KeyDown) {
                        atrasPulsado.value = true
                    } else if (evento.type == KeyEventType.KeyUp && atrasPulsado.value) {
                        onDismiss()
                    }
                    // Both the press and the release of Back are consumed, so neither reaches
                    // handlers further out.
                    true
                } else {
                    false
                }
            },
        contentAlignment = Alignment.Center
    ) {
        AnimatedVisibility(
            visible = true,
            enter = fadeIn(tween(160))
        ) {
            // The card uses the theme surface colour, set by EncryptionTheme when wrapped in it.
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                    .padding(20.dp)
            ) {
                Text(titulo, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                if (detalle != null) {
                    Text(detalle, color = Color(0xFF9FB0A7), fontSize = 11.sp)
                }
                Column(
                    modifier = Modifier
                        .focusRequester(focoLista)
                        .focusable()
                ) {
                    // Options are plain text lines; only the list as a whole takes focus, not each
                    // entry.
                    opciones.forEach { opcion ->
                        Text(opcion, color = Color.White, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

/** Pantalla de conexión con el estilo de texto base. */
@Composable
fun StatusSelector(
    actual: PantallaConexion,
    cifrando: Boolean,
    modifier: Modifier = Modifier,
    compacto: Boolean = false,
    onContinuar: () -> Unit = {},
    onVolver: () -> Unit = {},
    onReintentar: (() -> Unit)? = null,
    onOmitir: (() -> Unit)? = null,
    ocultarPasos: Boolean = false,
    progreso: ProgresoConexion? = null
) {
    // Resets the inherited text style to the default for all descendants.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        // Steps are drawn only when a progreso is given and ocultarPasos is false; otherwise
        // nothing is drawn.
        if (progreso != null && !ocultarPasos) {
            EncryptionStatus(progreso, cifrando)
        }
    }
}

/** Fila de un paso: indicador según su estado y el texto. */
@Composable
fun StatusLabel(
    texto: String,
    estado: EstadoPaso
) {
    // Read once so the indicator and its track share the same accent.
    val acento = ColorUtils.accent()
    Row(
        modifier = Modifier.height(30.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 15 dp slot keeps the text aligned across rows whatever the indicator's size.
        Box(modifier = Modifier.width(15.dp), contentAlignment = Alignment.Center) {
            // Filled dot when done, spinner while running, faint ring when pending; the when
            // covers every EstadoPaso.
            when (estado) {
                EstadoPaso.HECHO -> Canvas(modifier = Modifier.size(12.dp)) {
                    drawCircle(color = acento)
                }
                EstadoPaso.EN_CURSO -> CircularProgressIndicator(
                    modifier = Modifier.size(13.dp),
                    color = acento,
                    strokeWidth = 1.5.dp,
                    trackColor = acento.copy(alpha = 0.18f),
                    strokeCap = StrokeCap.Butt
                )
                EstadoPaso.PENDIENTE -> Box(
                    modifier = Modifier
                        .size(13.dp)
                        .border(1.dp, Color.White.copy(alpha = 0.18f), CircleShape)
                )
            }
        }
        // The text colour dims from white while running, to light grey when done, to dark grey
        // when pending.
        Text(
            texto,
            color = when (estado) {
                EstadoPaso.HECHO -> Color(0xFFC9D2CD)
                EstadoPaso.EN_CURSO -> Color.White
                EstadoPaso.PENDIENTE -> Color(0xFF6E7B74)
            },
            fontSize = 13.sp,
            fontWeight = when (estado) {
                EstadoPaso.HECHO -> FontWeight.Medium
                EstadoPaso.EN_CURSO -> FontWeight.SemiBold
                EstadoPaso.PENDIENTE -> FontWeight.Medium
            }
        )
    }
}

/** Logotipo en imagen de la marca, o su nombre en texto si no hay imagen. */
@Composable
fun BrandWordmark(
    modifier: Modifier,
    style: TextStyle,
    fontWeight: FontWeight
) {
    val nombre = ColorUtils.currentThemeName()
    val logo = ColorUtils.themeState.value?.logo
    if (logo != null) {
        // Logo height comes from the style's font size, with 15 sp when it is not in sp. For
        // example, TitleText's default 32 sp at font scale 1 gives 48 dp high and at most 288 dp
        // wide.
        val tamano = if (style.fontSize.isSp) style.fontSize else 15.sp
        val alto = with(LocalDensity.current) { tamano.toDp() } * 1.5f
        Image(
            bitmap = logo,
            contentDescription = nombre,
            modifier = modifier
                .height(alto)
                .widthIn(max = alto * 6f)
        )
        // Returns so the name is not also drawn as text next to the image.
        return
    }
    // Without a logo bitmap, the theme name is shown as one line of white text.
    Text(
        nombre,
        modifier = modifier,
        color = Color.White,
        fontWeight = fontWeight,
        maxLines = 1,
        style = style
    )
}

/**
 * Si la sección está en mantenimiento y no se descartó, muestra el aviso y
 * devuelve true.
 */
@Composable
fun MaintenanceGate(seccion: SeccionDelServicio, onVolver: () -> Unit): Boolean {
    // Returns false when no maintenance is active, so the caller shows the section normally.
    val mantenimiento = rememberMantenimientoActivo(seccion) ?: return false
    // The key joins the maintenance id and section name, such as "m1" and a section LIVE giving
    // "m1:LIVE", so dismissing one section leaves others gated. Local state makes the dismissal
    // recompose at once.
    val descartado = remember(mantenimiento.id, seccion) {
        mutableStateOf(mantenimientosDescartados.contains(mantenimiento.id + ":" + seccion.name))
    }
    // Also true when the key was added to the shared set earlier, so the dialog does not return
    // while that set still holds it.
    if (descartado.value) {
        return false
    }
    // While the gate is shown, Back goes to onVolver.
    BackHandler { onVolver() }
    val mensaje = mensajeDeMantenimiento(mantenimiento)
    // "Continuar" records the dismissal and hides the dialog; "Volver" calls onVolver.
    MessageDialog(
        ChipModel.PROVEEDOR,
        "Mantenimiento en curso",
        mensaje.explicacion,
        "Continuar",
        {
            mantenimientosDescartados.add(mantenimiento.id + ":" + seccion.name)
            descartado.value = true
        },
        onVolver,
        Modifier,
        "Volver"
    )
    // True tells the caller the maintenance dialog is being shown.
    return true
}

/** Opción "Quitar de Seguir viendo" resaltada con el foco. */
@Composable
fun RemoveFromContinueWatchingButton(accion: OpcionRapida, modifier: Modifier) {
    // Tracks focus so the background, side bar, icon and text can all switch to the accent
    // highlight.
    val enfocado = remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .onFocusChanged { enfocado.value = it.isFocused }
            .clickable { accion.onSelect() }
            .background(if (enfocado.value) ColorUtils.accent().copy(alpha = 0.14f) else Color.Transparent)
            .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A thin side bar, visible only while focused.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(22.dp)
                .background(if (enfocado.value) ColorUtils.accent() else Color.Transparent)
        )
        Spacer(Modifier.width(12.dp))
        val icono = "\u2715"
        if (icono.isNotBlank()) {
            Text(
                icono,
                color = if (enfocado.value) ColorUtils.accent() else Paleta.textoPrincipal,
                fontSize = 16.sp
            )
            Spacer(Modifier.width(10.dp))
        }
        Text(
            "Quitar de Seguir viendo",
            color = if (enfocado.value) ColorUtils.accent() else Color.White.copy(alpha = 0.9f),
            fontSize = 18.sp,
            fontWeight = if (enfocado.value) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/** Pide el PIN parental, o lo crea si todavía no hay ninguno. */
@Composable
fun ParentalPinGate(
    control: ControlParental,
    onDesbloqueado: () -> Unit,
    onCancelar: () -> Unit,
    subtitulo: String = "Para abrir contenido para adultos"
) {
    // null until the first settings value arrives; no dialog is shown meanwhile.
    val tienePin = remember { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(control) {
        // Takes only the first emitted value, which chooses between checking a PIN and creating
        // one; later settings changes are not followed here. It is re-read only if control
        // changes.
        tienePin.value = control.settings.first()
    }
    // true means a PIN exists and is checked; false means a new one is created.
    when (tienePin.value) {
        true -> PedirPinDialog(control, onDesbloqueado, onCancelar, subtitulo)
        false -> CrearPinDialog(control, onDesbloqueado, onCancelar, subtitulo)
        null -> {}
    }
}

/** Tecla del teclado de PIN. */
@Composable
fun PinKey(
    texto: String,
    foco: FocoInicial?,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Focus drives the key's fill and the width and colour of its border.
    val enfocado = remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(8.dp)
    // Size, clip, background and border come after the caller's modifier, so its focus properties
    // stay in the chain.
    var modificador = modifier
        .width(48.dp)
        .height(38.dp)
        .clip(forma)
        .background(
            if (enfocado.value) ColorUtils.accent().copy(alpha = 0.12f) else Color.White.copy(alpha = 0.05f),
            forma
        )
        .border(
            (if (enfocado.value) 1.5 else 0.5).toFloat().dp,
            if (enfocado.value) ColorUtils.accent() else Color.White.copy(alpha = 0.1f),
            forma
        )
    // Only the key given a FocoInicial gets the requester that PinDialog focuses on entry.
    if (foco != null) {
        modificador = modificador.focoInicial(foco)
    }
    Box(
        modifier = modificador
            .onFocusChanged { enfocado.value = it.isFocused }
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(texto, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Enlaza el solicitante de foco inicial a este elemento. */
@Composable
fun Modifier.focoInicial(foco: FocoInicial): Modifier {
    DisposableEffect(foco) {
        onDispose { }
    }
    // Attaches the holder's requester here so a requestFocus on it moves focus to this element.
    return focusRequester(foco.solicitante)
}

/**
 * Mantenimiento en curso para el canal (si se indica) o, si no hay, para la
 * sección; null si no hay repositorio de avisos o nada en curso.
 */
@Composable
fun rememberMantenimientoActivo(
    servicio: SeccionDelServicio?,
    canal: String? = null
): Mantenimiento? {
    // With no repository provided, the lookup below runs over an empty list at the current time.
    val repositorio = LocalRepositorioAvisos.current
    val (lista, ahora) = if (repositorio == null) {
        Pair(emptyList<Mantenimiento>(), Instant.now())
    } else {
        val mantenimientos by repositorio.mantenimientosRepo.lista.collectAsState()
        // Restarted with a fresh time whenever the list changes, then ticking every 30 s, so a
        // window that starts or ends is picked up within about 30 s even with no new list.
        val momento by produceState(Instant.now(), mantenimientos) {
            while (true) {
                delay(30_000)
                value = Instant.now()
            }
        }
        Pair(mantenimientos, momento)
    }
    // Recomputed only when the list, time, section or channel changes.
    return remember(lista, ahora, servicio, canal) {
        // The channel lookup wins; the section lookup is used when no channel is given or when the
        // channel lookup returns null.
        canal?.let { ReglasDeMantenimiento.enCursoEnCanal(lista, it, ahora) }
            ?: servicio?.let { ReglasDeMantenimiento.enCursoEnSeccion(lista, it, ahora) }
    }
}

/** Texto del aviso: alcance y mensaje, omitiendo las líneas vacías. */
fun mensajeDeMantenimiento(mantenimiento: Mantenimiento): MaintenanceMessage {
    // Taken on each call, and this is called during composition, so the scope line reflects the
    // time of the latest recomposition.
    val ahora = Instant.now()
    // Blank lines are dropped before joining. For example, a blank scope line with a message gives
    // only the message, with no leading newline.
    val texto = listOf(
        ReglasDeMantenimiento.lineaDeAlcance(mantenimiento, ahora),
        mantenimiento.mensaje
    ).filter { !it.isBlank() }.joinToString("\n")
    return MaintenanceMessage(texto)
}
