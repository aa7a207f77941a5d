/*
 * Renders the incident-notification UI on top of an AvisosRepository taken from
 * LocalRepositorioAvisos: a modal where the user picks a motivo (and, for series, first a scope),
 * a result card, and composable checks that decide whether sending is allowed. MostrarObjetivo
 * reads the repository config, asks ReglasDeAvisos for motivos and scopes, and on a row click
 * launches repositorio.enviar. The returned ResultadoDelAviso replaces the picker with
 * MostrarResultado until a five-second timer or Back calls onCerrar. MostrarEstadoAviso shows the
 * same card for whatever sits in the shared ultimoResultadoDelAviso flow and clears that flow
 * after five seconds. Without a provided repository the modal closes itself, both checks answer
 * false and the action from crearAccionAviso does nothing.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.ui4

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorvivik.core.network.panel.avisos.AlcanceDeSerie
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.avisos.MotivoDeAviso
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.ReglasDeAvisos
import com.dorvivik.core.network.panel.avisos.ResultadoDelAviso
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import app.ui4.PendingResultGate as ConfirmationFailure
import app.ui4.pendingResultGate as withFocusBorder
import app.ui4.ActionButton as ImagenRemota
import kotlinx.coroutines.launch
import app.ui4.ThemeColors.primary as ColorEnviado

// Composición y presentación de la notificación de incidencias.
// Renderiza el picker de motivos, el selector de alcance de series y la tarjeta de resultado,
// según las `ReglasDeAvisos`.

/** CompositionLocal con el repositorio de notificaciones (presentación). */
val LocalRepositorioAvisos = staticCompositionLocalOf<AvisosRepository?> { null }

/**
 * Base colours for the modal: ColorScrim is drawn at 72 % alpha behind it, and ColorTarjeta fills
 * the picker card and, at 96 % alpha, the result card.
 */
val ColorScrim = Color(0xFF080C09)
val ColorTarjeta = Color(0xFF0D1210)
/**
 * Used for detail lines and the single-step prompt, while ColorTextoTenue below is for step
 * labels, the misuse notice and the ATRÁS CIERRA hint.
 */
val ColorTextoSecundario = Color(0xFF9FB0A7)
val ColorTextoTenue = Color(0xFF7E8D85)
/**
 * Accent for queued and rejected results; sent results use ColorEnviado instead.
 */
val ColorAviso = Color(0xFFFFBF00)

/** Último resultado de un aviso enviado, que MostrarEstadoAviso enseña unos segundos. */
val ultimoResultadoDelAviso = MutableStateFlow<ResultadoDelAviso?>(null)

/** Fila de motivo del picker. */
@Composable
fun MostrarOpcionMotivo(
    texto: String,
    focusRequester: ConfirmationFailure,
    blockFirst: Boolean,
    blockLast: Boolean,
    enviando: Boolean,
    onClick: () -> Unit,
) {
    // Set from onFocusChanged so the row can restyle itself; it drives the background tint, the
    // border and the font weight together.
    var enfocado by remember { mutableStateOf(false) }
    // One shape is shared by background and border so both follow the same 8 dp corners.
    val forma = RoundedCornerShape(8.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 34.dp)
            // Las flechas laterales no sacan el foco de la lista.
            .onKeyEvent { it.key == Key.DirectionLeft || it.key == Key.DirectionRight }
            .focusProperties {
                // Only the first row with no scope selector above it sets this; when scope chips
                // are shown, Up from the first motivo is left free to move to them.
                if (blockFirst) up = FocusRequester.Cancel
                // On the last row Down is cancelled so focus cannot drop out of the list below the
                // card.
                if (blockLast) down = FocusRequester.Cancel
            }
            .withFocusBorder(focusRequester)
            .onFocusChanged { enfocado = it.isFocused }
            .clickable(enabled = !enviando, onClick = onClick)
            .background(
                if (enfocado) ColorUtils.accent().copy(alpha = 0.09f) else Color.White.copy(alpha = 0.04f),
                forma,
            )
            .border(
                if (enfocado) 1.5.dp else 0.dp,
                if (enfocado) ColorUtils.accent() else Color.Transparent,
                forma,
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Long motivo texts wrap to at most two lines and then end with an ellipsis.
        Text(
            texto,
            color = Color.White,
            fontSize = 11.5.sp,
            fontWeight = if (enfocado) FontWeight.SemiBold else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/** Tarjeta de resultado tras enviar o rechazar. Muestra el ticket/cola con la referencia. */
@Composable
fun MostrarResultado(resultado: ResultadoDelAviso) {
    // Picks title, optional detail and accent colour per result kind; a Rechazado has only its
    // texto, so detalle is null and the detail line below is skipped.
    val (titulo, detalle, color) = when (resultado) {
        is ResultadoDelAviso.Enviado ->
            Triple(resultado.titulo, resultado.detalle, ColorEnviado)
        is ResultadoDelAviso.EnCola ->
            Triple(resultado.titulo, resultado.detalle, ColorAviso)
        is ResultadoDelAviso.Rechazado ->
            Triple(resultado.texto, null, ColorAviso)
    }
    // Línea de referencia del ticket/cola cuando la hay.
    val notaRef = when (resultado) {
        is ResultadoDelAviso.Enviado -> resultado.referencia?.let { ReglasDeAvisos.lineaDeReferencia(it, resultado.momento ?: java.time.Instant.now()) }
        is ResultadoDelAviso.EnCola  -> resultado.referencia?.let { ReglasDeAvisos.lineaDeReferencia(it, resultado.momento ?: java.time.Instant.now()) }
        else -> null
    }
    // Rejections get a narrower card (350 dp instead of 470 dp) and no misuse notice.
    val rechazado = resultado is ResultadoDelAviso.Rechazado
    // Fills the screen only to anchor the card at the bottom centre, 45 dp above the edge.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Row(
            modifier = Modifier
                .padding(bottom = 45.dp)
                .width(if (!rechazado) 470.dp else 350.dp)
                .background(ColorTarjeta.copy(alpha = 0.96f), RoundedCornerShape(10.dp))
                .border(0.75.dp, color.copy(alpha = 0.4f), RoundedCornerShape(10.dp))
                .padding(horizontal = 15.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Round badge tinted at 14 % alpha of the result colour, holding the 13 dp icon.
            Box(
                modifier = Modifier.size(26.dp).background(color.copy(alpha = 0.14f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Icono según el resultado: enviado, en cola o rechazado.
                Canvas(modifier = Modifier.size(13.dp)) {
                    val w = size.width
                    val h = size.height
                    // Stroke width scales with the canvas: at a density of 2 the 13 dp canvas is
                    // 26 px, giving a stroke of about 3.7 px.
                    val trazo = Stroke(width = size.minDimension / 7f, cap = StrokeCap.Round)
                    when (resultado) {
                        is ResultadoDelAviso.Enviado -> drawPath(
                            Path().apply {
                                // Check mark drawn from the left middle down to the lower third
                                // and up to the top right.
                                moveTo(w * 0.15f, h * 0.55f)
                                lineTo(w * 0.4f, h * 0.8f)
                                lineTo(w * 0.85f, h * 0.25f)
                            },
                            color,
                            style = trazo,
                        )
                        is ResultadoDelAviso.EnCola -> {
                            // The radius is reduced by half the stroke width so the outer edge of
                            // the ring touches the canvas edge instead of reaching past it.
                            drawCircle(color, radius = size.minDimension / 2f - trazo.width / 2f, style = trazo)
                            drawPath(
                                Path().apply {
                                    // Clock hands: from the top of the dial to the centre, then
                                    // toward the lower right.
                                    moveTo(w / 2f, h * 0.25f)
                                    lineTo(w / 2f, h / 2f)
                                    lineTo(w * 0.7f, h * 0.65f)
                                },
                                color,
                                style = trazo,
                            )
                        }
                        is ResultadoDelAviso.Rechazado -> {
                            // Two diagonals from 20 % to 80 % of each side form the cross for a
                            // rejection.
                            drawLine(color, Offset(w * 0.2f, h * 0.2f), Offset(w * 0.8f, h * 0.8f), trazo.width, StrokeCap.Round)
                            drawLine(color, Offset(w * 0.8f, h * 0.2f), Offset(w * 0.2f, h * 0.8f), trazo.width, StrokeCap.Round)
                        }
                    }
                }
            }
            Column {
                Text(titulo, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                // notaRef exists only for sent or queued results that carry a referencia; when
                // momento is missing, the current instant is passed to lineaDeReferencia instead.
                if (notaRef != null) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        notaRef,
                        color = color,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 0.5.sp,
                    )
                }
                // isNullOrBlank also hides a detail that is empty or only whitespace, not just a
                // missing one.
                if (!detalle.isNullOrBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(detalle, color = ColorTextoSecundario, fontSize = 9.5.sp)
                }
                // Aviso de uso indebido: se muestra tras enviar o encolar, nunca tras un rechazo.
                if (!rechazado) {
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = "La notificación incluye los datos técnicos del error. El uso indebido de las notificaciones puede conllevar el bloqueo de esta función o del servicio.",
                        color = ColorTextoTenue,
                        fontSize = 8.sp,
                        lineHeight = 10.5.sp,
                    )
                }
            }
        }
    }
}

/**
 * Modal "Notificar incidencia": picker de motivo y, si se aplica,
 * el selector de ALCANCE de series. Tras enviar, muestra el [MostrarResultado].
 */
@Composable
fun MostrarObjetivo(objetivo: ObjetivoDeAviso, onCerrar: () -> Unit) {
    val repositorio = LocalRepositorioAvisos.current
    // With no repository provided the modal draws nothing and asks to close; onCerrar runs from an
    // effect, not during composition itself.
    if (repositorio == null) { LaunchedEffect(Unit) { onCerrar() }; return }
    // Collected as state so a new config recomputes the motivo list through the remember key
    // below.
    val config by repositorio.config.collectAsState()
    val scope = rememberCoroutineScope()

    // A non-null resultado switches this whole composable to the result card; only the send
    // coroutine sets it.
    var resultado by remember { mutableStateOf<ResultadoDelAviso?>(null) }
    // True while a send is in flight; it disables clicks on every motivo row, so no second send
    // can be started by a click meanwhile.
    var enviando by remember { mutableStateOf(false) }
    // Scopes exist only for SERIE targets; for any other type the list is empty and the scope
    // selector is never drawn.
    val alcances = remember(objetivo) {
        if (objetivo.tipo == TipoDeAviso.SERIE) ReglasDeAvisos.alcancesDeSerie(objetivo) else emptyList()
    }
    // Held as a MutableState object keyed on objetivo, so a new target resets the choice to
    // ReglasDeAvisos.alcancePorDefecto; non-series targets keep null.
    val alcanceElegido = remember(objetivo) {
        mutableStateOf<AlcanceDeSerie?>(
            if (objetivo.tipo == TipoDeAviso.SERIE) ReglasDeAvisos.alcancePorDefecto(objetivo) else null
        )
    }
    // Recomputed whenever the config or the target type changes.
    val motivos: List<MotivoDeAviso> = remember(config, objetivo.tipo) {
        ReglasDeAvisos.motivos(config, objetivo.tipo)
    }

    // Tras enviar o rechazar se muestra el resultado; atrás cierra.
    resultado?.let { res ->
        MostrarResultado(res)
        // Keyed on the result, so a different result restarts the five-second countdown before
        // onCerrar.
        LaunchedEffect(res) {
            delay(5_000)
            onCerrar()
        }
        BackHandler(true) { onCerrar() }
        // Returning here keeps the picker, its Back handler and its effects out of composition
        // while the result is shown.
        return
    }

    // Back also closes the picker itself, before any result exists.
    BackHandler(true) { onCerrar() }

    // One ConfirmationFailure per motivo and per scope, index-aligned with their lists and rebuilt
    // when a list changes; the rows below look them up by the same index.
    val requestersMotivos = remember(motivos) { motivos.map { ConfirmationFailure() } }
    val requestersAlcance = remember(alcances) { alcances.map { ConfirmationFailure() } }
    // Starts false for each new modal and becomes true at the first key-down seen inside the card;
    // see onPreviewKeyEvent below.
    var teclaPulsada by remember { mutableStateOf(false) }
    // Runs once per requester list and calls hasPendingResult on the first motivo's
    // ConfirmationFailure; with no motivos nothing is called.
    LaunchedEffect(requestersMotivos) { requestersMotivos.firstOrNull()?.hasPendingResult() }
    // Captures the alcanceElegido state object rather than its value, so the scope read at send
    // time is the one selected when the row is clicked.
    val enviarMotivo: (MotivoDeAviso) -> Unit = remember(scope, repositorio, objetivo, alcanceElegido) {
        { motivo ->
            scope.launch {
                enviando = true
                // Suspends until the repository answers; the returned result replaces the picker
                // on the next recomposition.
                resultado = repositorio.enviar(objetivo, motivo, alcanceElegido.value)
                enviando = false
            }
        }
    }

    // Full-screen scrim at 72 % alpha dims whatever is behind the modal.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorScrim.copy(alpha = 0.72f)),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Content starts 70 dp below the top and is centred horizontally.
        Column(
            modifier = Modifier.padding(top = 70.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The card is 520 dp wide when a cover is shown and 440 dp otherwise; the card itself
            // cannot take focus, and focusGroup keeps traversal among its rows.
            Row(
                modifier = Modifier
                    .width(if (objetivo.caratula != null) 520.dp else 440.dp)
                    .background(ColorTarjeta, RoundedCornerShape(13.dp))
                    .border(0.75.dp, ColorUtils.accent().copy(alpha = 0.28f), RoundedCornerShape(13.dp))
                    // Ignora las teclas sueltas hasta ver una pulsación nueva dentro del modal.
                    .onPreviewKeyEvent { evento ->
                        if (evento.type == KeyEventType.KeyDown) {
                            // A key-down is let through and records that something was pressed
                            // inside the card.
                            teclaPulsada = true
                            false
                        } else {
                            // Any other event, such as a key-up, is consumed until a key-down has
                            // been seen, so a release left over from the press that opened the
                            // modal reaches no row.
                            !teclaPulsada
                        }
                    }
                    .focusProperties { canFocus = false }
                    .focusGroup()
                    .padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(17.dp),
            ) {
                // Copied to a local so the null check smart-casts it for the image call.
                val caratula = objetivo.caratula
                if (caratula != null) {
                    ImagenRemota(
                        caratula,
                        objetivo.nombre,
                        Modifier
                            .width(90.dp)
                            .height(135.dp)
                            .background(Color(0xFF151C19), RoundedCornerShape(6.dp)),
                    )
                }
                // Takes the width left beside the optional cover.
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IconoIncidencia(ColorUtils.accent())
                        Text(
                            "NOTIFICAR INCIDENCIA",
                            color = ColorUtils.accent(),
                            fontSize = 7.5.sp,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 1.6.sp,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        objetivo.nombre,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 18.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )

                    // Selector de alcance (solo series).
                    if (alcances.size > 1) {
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "1 · ELIGE DÓNDE",
                            color = ColorTextoTenue,
                            fontSize = 7.sp,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 1.4.sp,
                        )
                        Spacer(Modifier.height(6.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Selecting a chip only updates alcanceElegido; nothing is sent until
                            // a motivo is clicked.
                            alcances.forEachIndexed { i, alcance ->
                                MostrarAlcance(
                                    titulo = ReglasDeAvisos.textoDelAlcance(alcance),
                                    seleccionado = alcance == alcanceElegido.value,
                                    focusRequester = requestersAlcance[i],
                                    onClick = { alcanceElegido.value = alcance },
                                )
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        // The second-step question follows the chosen scope, falling back to
                        // TodaLaSerie if none is set.
                        Text(
                            "2 · " + ReglasDeAvisos.preguntaDelAlcance(alcanceElegido.value ?: AlcanceDeSerie.TodaLaSerie),
                            color = ColorTextoTenue,
                            fontSize = 7.sp,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 1.4.sp,
                        )
                    } else {
                        // With zero or one scope no choice is offered, and a single prompt
                        // replaces the two numbered steps.
                        Spacer(Modifier.height(3.dp))
                        Text("Elige el problema:", color = ColorTextoSecundario, fontSize = 10.sp)
                    }

                    // Picker de motivos (con el alcance ya decidido, si procede).
                    Spacer(Modifier.height(10.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        // blockFirst applies only when no scope chips are shown, since then there
                        // is nothing above the first motivo to move to; blockLast always cancels
                        // Down on the last motivo.
                        motivos.forEachIndexed { i, motivo ->
                            MostrarOpcionMotivo(
                                texto = motivo.texto,
                                focusRequester = requestersMotivos[i],
                                blockFirst = i == 0 && alcances.size <= 1,
                                blockLast = i == motivos.lastIndex,
                                enviando = enviando,
                                onClick = { enviarMotivo(motivo) },
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // The same misuse notice as on the result card, shown under the picker before anything
            // is sent.
            Text(
                text = "La notificación incluye los datos técnicos del error. El uso indebido de las notificaciones puede conllevar el bloqueo de esta función o del servicio.",
                modifier = Modifier.width(440.dp),
                color = ColorTextoTenue,
                fontSize = 8.5.sp,
                lineHeight = 11.sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "ATRÁS CIERRA",
                color = ColorTextoTenue,
                fontSize = 7.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.sp,
            )
        }
    }
}

/** Muestra el último resultado global del aviso, si lo hay. */
@Composable
fun MostrarEstadoAviso() {
    // Returns without drawing anything while the shared flow holds null.
    val resultado = ultimoResultadoDelAviso.collectAsState().value ?: return
    MostrarResultado(resultado)
    // Keyed on the result, so a newer result arriving within five seconds restarts the timer; when
    // it fires, clearing the flow hides the card.
    LaunchedEffect(resultado) {
        delay(5_000)
        ultimoResultadoDelAviso.value = null
    }
}

/** Icono de la cabecera "NOTIFICAR INCIDENCIA". */
@Composable
fun IconoIncidencia(color: Color) {
    Canvas(modifier = Modifier.size(13.dp)) {
        // The stroke is an eighth of the canvas side; the dot below uses half of it as radius, so
        // its diameter matches the bar width.
        val trazo = size.minDimension / 8f
        // Closed triangle with its apex at the top centre and its base along the bottom edge.
        val triangulo = Path().apply {
            moveTo(size.width / 2f, 0f)
            lineTo(size.width, size.height)
            lineTo(0f, size.height)
            close()
        }
        drawPath(triangulo, color, style = Stroke(width = trazo))
        // The exclamation bar runs from 35 % to 65 % of the height, leaving a gap above the dot at
        // 82 %.
        drawLine(
            color,
            Offset(size.width / 2f, size.height * 0.35f),
            Offset(size.width / 2f, size.height * 0.65f),
            strokeWidth = trazo,
        )
        drawCircle(color, radius = trazo / 2f, center = Offset(size.width / 2f, size.height * 0.82f))
    }
}

/** Fila de alcance de serie (etiqueta + indicador de selección). */
@Composable
fun MostrarAlcance(
    titulo: String,
    seleccionado: Boolean,
    focusRequester: ConfirmationFailure,
    onClick: () -> Unit,
) {
    // Focus and selection are shown separately: selection fills the chip with the accent and
    // darkens the text, while focus thickens the border to 1.5 dp in the accent colour.
    var enfocado by remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(14.dp)
    // Up is cancelled on every chip, so focus cannot leave the selector upward; Down is left to
    // default traversal toward the motivos.
    Box(
        modifier = Modifier
            .heightIn(min = 28.dp)
            .focusProperties { up = FocusRequester.Cancel }
            .withFocusBorder(focusRequester)
            .onFocusChanged { enfocado = it.isFocused }
            .clickable(onClick = onClick)
            .background(
                if (seleccionado) ColorUtils.accent() else Color.White.copy(alpha = 0.04f),
                forma,
            )
            .border(
                if (enfocado) 1.5.dp else 0.75.dp,
                if (enfocado) ColorUtils.accent() else Color.White.copy(alpha = 0.12f),
                forma,
            )
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            titulo,
            color = Color(if (seleccionado) 0xFF07120C else 0xFFAEB8B2),
            fontSize = 10.5.sp,
            fontWeight = if (seleccionado) FontWeight.SemiBold else FontWeight.Medium,
        )
    }
}

/**
 * Indica si el tipo de aviso está activo y no hay un mantenimiento comunicado
 * que bloquee la notificación.
 */
@Composable
fun puedeEnviarAviso(tipo: TipoDeAviso, canal: String? = null): Boolean {
    // Answers false when no repository is provided.
    val repositorio = LocalRepositorioAvisos.current ?: return false
    val config by repositorio.config.collectAsState()
    // Asks the repository to refresh once per repository instance; new values arrive through the
    // collected flows.
    LaunchedEffect(repositorio) { repositorio.refrescar() }
    // config and mantenimientos are read here only as remember keys, so a change in either
    // recomputes the block.
    val mantenimientos by repositorio.mantenimientosRepo.lista.collectAsState()
    // An inactive type answers false before any maintenance block is checked.
    if (!ReglasDeAvisos.tipoActivo(config, tipo)) return false
    val bloqueo = remember(config, mantenimientos, tipo, canal) {
        repositorio.bloqueoPorMantenimiento(tipo, canal)
    }
    // True only when bloqueoPorMantenimiento returns null.
    return bloqueo == null
}

/** Como [puedeEnviarAviso], pero según el destino configurado y el instante actual. */
@Composable
fun puedeEnviarAhora(
    tipo: TipoDeAviso,
    canal: String? = null,
): Boolean {
    val repositorio = LocalRepositorioAvisos.current ?: return false
    val config by repositorio.config.collectAsState()
    LaunchedEffect(repositorio) { repositorio.refrescar() }
    val mantenimientos by repositorio.mantenimientosRepo.lista.collectAsState()
    // ahora starts at the current instant and is renewed only when the maintenance list changes,
    // not as time passes, so the block is judged at the moment of the last list change.
    val ahora by produceState(java.time.Instant.now(), mantenimientos) {
        value = java.time.Instant.now()
    }
    // A type whose destino is NINGUNO cannot be sent at all, whatever the maintenance state.
    if (ReglasDeAvisos.destino(config, tipo) == ReglasDeAvisos.Destino.NINGUNO) return false
    val bloqueo = remember(config, mantenimientos, ahora, tipo, canal) {
        // Unlike puedeEnviarAviso, the instant is passed in and is part of the remember key, so a
        // renewed ahora recomputes the block.
        repositorio.bloqueoPorMantenimiento(tipo, canal, ahora)
    }
    return bloqueo == null
}

/** Devuelve la acción que envía un aviso para el objetivo dado con el repositorio actual. */
@Composable
fun crearAccionAviso(): (ObjetivoDeAviso) -> Unit {
    val repositorio = LocalRepositorioAvisos.current
    val scope = rememberCoroutineScope()
    // The lambda is remembered per repository and scope; with no repository it does nothing,
    // otherwise it launches enviar with only the target and drops the returned result. The
    // coroutine belongs to the caller's composition scope, so it is cancelled if that composable
    // leaves the composition.
    return remember(repositorio, scope) { { objetivo -> repositorio?.let { scope.launch { it.enviar(objetivo) } } } }
}
