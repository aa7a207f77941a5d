@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

/*
 * Builds the Compose pieces of the account screen: a ring gauge for the days until expiry, row
 * cards for actions and values, a bordered container for those rows, and the screen entry point.
 * MiCuentaScreen collects the view model's UI state, turns the expiry into an Anillo and the
 * connection flags into an EstadoConexion, and passes them to AccountScreenContent along with the
 * dialog flags, gates and selection it remembers. Those remembered holders survive recomposition,
 * and the effect that calls refreshDevices reads and writes them. statusColor maps a ring tone to
 * a palette colour, and the gauge uses that one colour for both the arc and the label.
 */
package app.account.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel as viewModel
import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.accountinfo.TextosDeCuenta
import com.dorvivik.feature.profile.MiCuentaViewModel
import app.ui4.ColorPalette
import app.ui4.ColorUtils
import app.ui4.ProgressRingDrawer
import app.ui4.pendingResultGate
import app.ui4.PendingResultGate
import app.ui4.defaultTextStyle as ScreenContainer
import app.ui4.Text
import java.time.ZoneId
import app.ui4.ThemeColors

/** Dibuja el gauge tipo anillo con los días restantes. */
@Composable
fun ExpiryGauge(ring: Anillo) {
    // The tone's colour is computed once and shared by the drawn sector and the label text, so the
    // two always match.
    val color = statusColor(ring.tono)
    Box(modifier = Modifier.size(180.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = ProgressRingDrawer(color, ring.fraccion))
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This compares against the exact literal that MiCuentaScreen puts in an unlimited
            // ring. Changing that text there without changing it here would render the word at the
            // 55 sp size meant for a day count.
            val unlimited = ring.centro == "Ilimitado"
            Text(
                text = ring.centro,
                color = Color.White,
                fontSize = if (unlimited) 24.sp else 55.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = if (unlimited) 26.sp else 55.sp
            )
            // The gap only appears between the centre value and the label. Nothing is drawn above
            // the value.
            Spacer(Modifier.height(4.dp))
            Text(
                text = ring.etiqueta,
                color = color,
                fontSize = 8.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.8.sp
            )
        }
    }
}

/**
 * Draws a monospace value line in the surface text colour. It is indented 11 dp at the start,
 * which lines it up with the inner padding ActionCard uses.
 */
@Composable
fun ValueText(text: String) {
    Text(
        text = text,
        color = ColorPalette.BodyText,
        fontSize = 8.5.sp,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 1.9.sp,
        modifier = Modifier.padding(start = 11.dp, end = 0.dp, bottom = 5.dp)
    )
}

/**
 * Renders one focusable, clickable row. It has an icon badge, a title with an optional subtitle,
 * an optional value with an optional colour dot, and a trailing slot. The local focused flag
 * drives both the border and the translucent fill.
 */
@Composable
fun ActionCard(
    icono: ImageVector,
    title: String,
    value: String?,
    subtitle: String? = null,
    accent: Color? = null,
    destacado: Boolean = false,
    delay: PendingResultGate? = null,
    enabled: Boolean = false,
    blockLeft: Boolean,
    onFocusChanged: (String) -> Unit = {},
    onClick: () -> Unit = {}
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    // Both colours read ColorUtils.currentColor() on every composition, so a focused card follows
    // whatever that returns.
    val border = if (focused) ColorUtils.currentColor() else Color.Transparent
    val fill = if (focused) ColorUtils.currentColor().copy(alpha = 0.08f) else Color.Transparent

    // The border is drawn before clip, while background comes after it. This keeps the fill inside
    // the rounded 8 dp shape.
    var mod = Modifier
        .fillMaxWidth()
        .border(1.5.dp, border, shape)
        .clip(shape)
        .background(fill)
    // When a gate is given, it is tied to the modifier chain built so far (pendingResultGate).
    if (delay != null) mod = mod.pendingResultGate(delay)

    Row(
        modifier = mod
            .focusProperties { if (blockLeft) left = FocusRequester.Cancel }
            .onFocusChanged {
                // The flag is updated on every focus change. The callback fires only when focus is
                // gained and receives the title, not the value.
                focused = it.isFocused
                if (it.isFocused) onFocusChanged(title)
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 11.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(ColorUtils.currentColor().copy(alpha = 0.08f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = ColorUtils.currentColor()
            )
        }
        Spacer(Modifier.width(11.dp))
        // Weight 1 lets the title column take all leftover width, which pushes the value and
        // trailing slot to the right edge.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = ColorPalette.BodyText,
                fontSize = 8.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.5.sp,
                maxLines = 1
            )
            if (subtitle != null) {
                Spacer(Modifier.height(2.dp))
                Text(
                    subtitle,
                    color = ColorUtils.accent(),
                    fontSize = 9.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        // With a null value, neither the 11 dp gap nor the dot is drawn, even if accent is set.
        if (value != null) {
            Spacer(Modifier.width(11.dp))
            // Punto de color opcional delante del valor
            if (accent != null) {
                Box(
                    Modifier
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(accent)
                )
                Spacer(Modifier.width(5.dp))
            }
            Text(
                value,
                color = Color.White,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        }
        Spacer(Modifier.width(9.dp))
        // The arrow and the else-branch spacer are both 11 dp wide. Because of this, highlighted
        // and plain cards keep their values aligned.
        if (destacado) {
            Icon(
                imageVector = Icons.arrowIcon,
                contentDescription = null,
                modifier = Modifier.size(11.dp).padding(horizontal = 1.dp),
                tint = ColorUtils.accent()
            )
        } else {
            Spacer(Modifier.width(11.dp))
        }
    }
}

/**
 * Gives a column of rows a rounded 11 dp shape with a semi-opaque surface fill. A faint white
 * hairline border is drawn over the fill, and there is 4 dp of inner padding.
 */
@Composable
fun BorderedCard(content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(11.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(ThemeColors.surface.copy(alpha = 0.85f))
            .border(0.5.dp, Color.White.copy(alpha = 0.07f), shape)
            .padding(4.dp)
    ) { content() }
}

/**
 * The flags, gates, selection and device text are remembered here and then passed down. Child
 * composables therefore share the same instances across recompositions.
 */
@Composable
fun MiCuentaScreen(
    args: UpdateInfo,
    onNavigateToDevices: () -> Unit,
    onNavigateToHistorial: () -> Unit,
    onNavigateToSettings: (String) -> Unit,
    onSesionCerrada: () -> Unit,
    model: MiCuentaViewModel = viewModel()
) {
    val ui = model.ui.collectAsState()
    val dialogVisible = remember { mutableStateOf(false) }
    val confirmVisible = remember { mutableStateOf(false) }
    val devicesGate = remember { PendingResultGate() }
    val historialGate = remember { PendingResultGate() }
    val settingsGate = remember { PendingResultGate() }
    val headerGate = remember { PendingResultGate() }
    val logoutPending = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf(true) }
    val devicesText = remember { mutableStateOf(0) }

    // The effect is keyed on both visibility flags. It runs on first composition and again
    // whenever either dialog opens or closes, cancelling the previous run.
    LaunchedEffect(dialogVisible.value, confirmVisible.value) {
        refreshDevices(dialogVisible, confirmVisible, selected, devicesGate, devicesText)
    }

    // The time is read once per recomposition. The same timestamp is used for the day count and is
    // passed to AccountScreenContent.
    val now = System.currentTimeMillis()
    val expiry = ui.value.expiry
    val zone = ZoneId.systemDefault()

    // Anillo: progreso sobre 60 días, tono según los días que quedan
    var ring: Anillo? = null
    if (expiry == Expiry.Unlimited) {
        ring = Anillo(1f, "Ilimitado", "SIN CADUCIDAD", Tone.VERDE)
    } else if (expiry is Expiry.Date) {
        val dias = TextosDeCuenta.diasQuedan(expiry.atIso, now, zone)
        if (dias != null) {
            // The count is clamped at zero for display and capped at 60 for progress. For example,
            // 90 days shows "90" with a full ring, 45 gives 0.75, and -3 shows "0" with an empty
            // ring.
            val restantes = dias.toLong().coerceAtLeast(0L)
            val tope = restantes.coerceAtMost(60L)
            ring = Anillo(
                tope / 60f,
                restantes.toString(),
                if (restantes == 1L) "DÍA RESTANTE" else "DÍAS RESTANTES",
                if (dias.toLong() > 30L) Tone.VERDE else if (dias.toLong() >= 15L) Tone.AMBAR else Tone.ROJO
            )
        }
    }

    val miCuentaOfrece = ui.value.renovacion.miCuentaOfrece
    val connected = ui.value.vpnConectada
    val connecting = ui.value.vpnConectando
    // Connected takes precedence over connecting, so a state with both flags true shows as active.
    val estado = if (connected) {
        EstadoConexion.ACTIVA
    } else if (connecting) {
        EstadoConexion.CONECTANDO
    } else {
        EstadoConexion.SIN_CONEXION
    }

    // The container resets the inherited text style to TextStyle.Default, as the first commit's screens do: under
    // the theme's bodyLarge each 8.5 sp label took a 26 dp line, and the right column ran off the screen.
    ScreenContainer {
        // The arguments are positional, so their order must exactly match AccountScreenContent's
        // parameter list. The ring is null when the expiry is neither unlimited nor a date, or
        // when diasQuedan returns null.
        AccountScreenContent(
            args, model, onSesionCerrada, ring, now, headerGate, ui, selected, logoutPending, estado,
            miCuentaOfrece, devicesGate, onNavigateToDevices, devicesText, onNavigateToHistorial,
            onNavigateToSettings, historialGate, settingsGate, confirmVisible, dialogVisible
        )()
    }
}

/** Color del estado del anillo. */
fun statusColor(tone: Tone): Color = when (tone) {
    // The when has no else branch, so adding a new Tone value requires a colour here before
    // this will compile.
    Tone.VERDE -> ColorPalette.success
    Tone.AMBAR -> ColorPalette.warning
    Tone.ROJO -> ColorPalette.error
}
