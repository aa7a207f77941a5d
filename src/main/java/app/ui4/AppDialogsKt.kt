@file:JvmName("AppDialogsKt")
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

/*
 * Builds the pill-shaped option buttons used in dialog rows, plus wrappers that lay out those rows
 * and render message content. MainDialog and RetryDialog place options in a focus group that
 * cannot take focus itself. Each option gets its own OptionFocus, and the first and last options
 * block sideways focus moves. Each dialog moves focus to an initial option whenever its inputs
 * change or FocusEvents.requests emits a new count. Header and MessageDialog reset the inherited
 * text style before drawing their content, and drawRoundedBorder draws a line from fractional
 * coordinates.
 */
package app.ui4

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.retry.ErrorAction
import app.ui3.UiUtils.Companion.errorButtons as errorActionsFor
import androidx.lifecycle.LifecycleEventObserver
import app.ui4.PendingResultGate as OptionFocus
import app.ui4.pendingResultGate as optionFocus

const val DEFAULT_INDEX = 0
val TRANSPARENT_COLOR = Color.Transparent
val BORDER_COLOR = Color(0xFFFF8A8A)
private val pinTextStyle = TextStyle(
    fontSize = 10.sp,
    fontFamily = FontFamily.Monospace,
    letterSpacing = 0.05.em
)

/**
 * Composable para un botón de opción en un diálogo.
 */
@Composable
fun DialogOption(
    label: String,
    primary: Boolean,
    focus: OptionFocus,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit
) {
    // Per-option focus flag, remembered across recompositions and updated by onFocusChanged. It
    // drives the outer ring, which is 1.5dp in the current color when focused and 0dp and
    // transparent otherwise.
    val isFocused = remember { mutableStateOf(false) }
    val shape = CircleShape

    // Estilo visual basado en estado
    Box(
        modifier = Modifier
            // Los extremos de la fila no dejan salir el foco hacia los lados
            .focusProperties {
                // Callers compute isFirst and isLast from which options are actually shown, so the
                // blocked edges always match the visible ends of the row.
                if (isFirst) left = FocusRequester.Cancel
                if (isLast) right = FocusRequester.Cancel
            }
            .optionFocus(focus)
            .onFocusChanged { isFocused.value = it.isFocused }
            .clickable { onClick() }
            .border(
                if (isFocused.value) 1.5.dp else 0.dp,
                if (isFocused.value) ColorUtils.currentColor() else Color.Transparent,
                shape
            )
            .padding(3.dp)
            .height(33.dp)
            .background(
                if (primary) ColorUtils.currentColor() else Color.White.copy(alpha = 0.06f),
                shape
            )
            .border(
                if (primary) 0.dp else 0.75.dp,
                if (primary) Color.Transparent else Color.White.copy(alpha = 0.16f),
                shape
            )
            .padding(horizontal = 17.dp),
        contentAlignment = Alignment.Center
    ) {
        // Text is dark on the filled primary pill and near-white on the translucent secondary
        // pill, so it contrasts with whichever background is drawn.
        Text(
            text = label,
            color = Color(if (primary) 0xFF07120C else 0xFFF2F5F3),
            fontSize = 11.5.sp,
            fontWeight = if (primary) FontWeight.SemiBold else FontWeight.Medium
        )
    }
}

/**
 * Options appear in the fixed order title, subtitle, salida, footer, and any null label drops its
 * button. reintentar defaults to title == null. Example: with no title, a subtitle and no footer,
 * the subtitle is first and salida is last.
 */
@Composable
fun MainDialog(
    title: String?,
    onPrincipal: () -> Unit,
    salida: String,
    onSalida: () -> Unit,
    reintentar: Boolean = title == null,
    subtitle: String? = null,
    onSubtitle: () -> Unit = {},
    footer: String? = null,
    onFooter: () -> Unit = {}
) {
    val focusFooter = remember { OptionFocus() }
    val focusPrincipal = remember { OptionFocus() }
    val focusSalida = remember { OptionFocus() }
    val focusSubtitle = remember { OptionFocus() }
    // Every new value from FocusEvents.requests re-runs the effect below, so focus can be pulled
    // back to the default option on demand.
    val requestCount by FocusEvents.requests.collectAsState()

    // Lleva el foco a la opción inicial cada vez que se solicita
    LaunchedEffect(title, reintentar, requestCount) {
        // The primary option gets focus only when it exists and reintentar is false. In every
        // other case salida gets focus, and salida is always rendered.
        if (title != null && !reintentar) focusPrincipal.hasPendingResult() else focusSalida.hasPendingResult()
    }

    // The row cannot take focus itself but groups its children, so directional moves go between
    // the options.
    Row(
        modifier = Modifier
            .focusProperties { canFocus = false }
            .focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        if (title != null) {
            DialogOption(title, true, focusPrincipal, true, false, onPrincipal)
        }
        if (subtitle != null) {
            DialogOption(subtitle, false, focusSubtitle, title == null, false, onSubtitle)
        }
        DialogOption(
            label = salida,
            primary = false,
            focus = focusSalida,
            isFirst = title == null && subtitle == null,
            isLast = footer == null,
            onClick = onSalida
        )
        if (footer != null) {
            DialogOption(footer, false, focusFooter, false, true, onFooter)
        }
    }
}

@Composable
fun RetryDialog(
    title: String,
    onReintentar: () -> Unit,
    medio: String,
    onMedio: () -> Unit,
    onExtra: (() -> Unit)?,
    reintentar: Boolean,
    showExtra: Boolean = true
) {
    // Actions come from errorActionsFor. When the extra option is hidden, the list is rebuilt from
    // its second entry and that new list loses its first element, so the first list needs at least
    // two entries.
    var actions = errorActionsFor(ErrorAction.REINICIAR_LA_APP).filterNotNull()
    if (!showExtra) {
        actions = errorActionsFor(actions[1]).filterNotNull().drop(1)
    }
    // One requester per action, recreated only when showExtra changes, and indexed in step with
    // actions.
    val requesters = remember(showExtra) { List(actions.size) { OptionFocus() } }

    // Índice de la opción que recibe el foco al mostrarse
    val initialIndex = if (showExtra) {
        // Example: with showExtra true, reintentar true and onExtra present, focus starts at index
        // 2. Without the extra option the same case maps to index 1. The index must be smaller
        // than the number of requesters.
        if (reintentar && onExtra != null) 2 else 0
    } else if (reintentar && onExtra != null) {
        1
    } else {
        0
    }
    val requestCount by FocusEvents.requests.collectAsState()

    // Re-runs when the initial index changes or a new focus request is counted.
    LaunchedEffect(initialIndex, requestCount) {
        requesters[initialIndex].hasPendingResult()
    }

    Row(
        modifier = Modifier
            .focusProperties { canFocus = false }
            .focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        actions.forEachIndexed { index, action ->
            val requester = requesters[index]
            // The branch is chosen by enum ordinal. REINTENTAR is the primary retry button labelled with
            // title, and NOTIFICAR is the extra action, drawn only when onExtra is set. Anything else is
            // the middle option, which becomes primary and first when the extra option is hidden,
            // and last when there is no onExtra.
            when (action.ordinal) {
                ErrorAction.REINTENTAR.ordinal -> DialogOption(title, true, requester, true, false, onReintentar)
                ErrorAction.NOTIFICAR.ordinal -> if (onExtra != null) {
                    DialogOption(action.label, false, requester, false, true, onExtra)
                }
                else -> {
                    DialogOption(medio, !showExtra, requester, !showExtra, onExtra == null, onMedio)
                }
            }
        }
    }
}

@Composable
fun Header(
    modifier: Modifier = Modifier
) {
    // Replaces any inherited LocalTextStyle with TextStyle.Default, so the header starts from
    // default text settings.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        lineHeader(null)
    }
}

@Composable
fun MessageDialog(
    type: ChipModel,
    titulo: String,
    mensaje: String,
    principal: String?,
    onPrincipal: () -> Unit,
    onSalida: () -> Unit,
    modifier: Modifier = Modifier,
    salida: String = "Salir de la app",
    detail: String? = null,
    note: String? = null,
    showIcon: Boolean = false,
    centered: Boolean = false,
    compact: Boolean = false,
    secundario: String? = null,
    onSecundario: () -> Unit = {},
    extra: String? = null,
    onExtra: () -> Unit = {},
    observer: LifecycleEventObserver? = null
) {
    // Same style reset as in Header. Every parameter is then forwarded unchanged to
    // MessageDialogContent.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        MessageDialogContent(
            compact = compact,
            detail = detail,
            observer = observer,
            centered = centered,
            type = type,
            titulo = titulo,
            mensaje = mensaje,
            showIcon = showIcon,
            principal = principal,
            onPrincipal = onPrincipal,
            secundario = secundario,
            onSecundario = onSecundario,
            salida = salida,
            onSalida = onSalida,
            extra = extra,
            onExtra = onExtra,
            note = note,
            modifier = modifier
        )
    }
}

@Composable
fun StatusBadge(
    type: ChipModel,
    color: Color,
    size: Dp
) {
    // Square canvas of the given size, with the icon drawing handed to drawStatusIcon.
    Canvas(modifier = Modifier.size(size)) {
        drawStatusIcon(type, color)
    }
}

/**
 * Dibuja una línea cuyos extremos se dan como fracciones del ancho y alto.
 */
fun DrawScope.drawRoundedBorder(
    color: Color,
    width: Float,
    height: Float,
    strokeWidth: Float,
    startX: Float,
    startY: Float,
    endX: Float,
    endY: Float
) {
    // Fractions are scaled by the given width and height. Example: width 100, height 50, startX
    // 0.2 and startY 0.5 give a start point of (20, 25).
    drawLine(
        color = color,
        start = Offset(
            x = width * startX,
            y = height * startY
        ),
        end = Offset(
            x = width * endX,
            y = height * endY
        ),
        strokeWidth = strokeWidth
    )
}
