package app.account.ui

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.drawClock
import app.ui.FocusAnchor
import app.ui.focusAnchor
import app.ui4.ButtonStyle
import app.ui4.optionButton
import app.ui4.pendingResultGate
import androidx.compose.ui.unit.Dp
import app.ui4.ColorUtils.accent
import app.ui4.PendingResultGate
import com.dorvivik.app.tv.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui4.Medidas.margenHorizontal as ScreenHorizontalPadding

/** Colores de las pantallas de cuenta y vinculación que no son el acento de la marca. */
object AppColors {
    val textSecondary = Color(0xFF9FB0A7)
    val textMuted = Color(0xFF7E8D85)
    val caption = Color(0xFF9FB0A7)
    val hintText = Color(0xFF7E8D85)
    val subtle = Color(0xFFAEB8B2)
    val alert = Color(0xFFFFB86B)
}

/** Colores de la pantalla de multi-dispositivos. */
object ThemeColors {
    val Danger = Color(0xFFFF6B6B)
    val Neutral = Color(0xFF7E8D85)
    val Online = Color(0xFF3DDC84)
    val Surface = Color(0xFF0E1410)
    val TextDim = Color(0xFF6E7B74)
    val TextMuted = Color(0xFF7E8D85)
    val TextSecondary = Color(0xFF9FB0A7)
}

/** Colores de la pantalla de vinculación: el resalte ámbar. */
object PairingColors {
    val Highlight = Color(0xFFFFC266)
}

/** Iconos de la pantalla de vinculación. */
object PairingIcons {
    val Check: ImageVector = ImageVector.Builder("hecho", 24.dp, 24.dp, 24f, 24f)
        .addPath(
            addPathNodes("M5 12.5L10 17.5L19 7"),
            fill = null,
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
        .build()
}

/** Licencias que la pantalla Acerca de agrupa, con su nombre visible. */
enum class LicenseType(val displayName: String) {
    APACHE_2("Apache License 2.0"),
    LGPL_2_1("GNU Lesser General Public License 2.1"),
    BSD_3("BSD 3-Clause"),
    MIT("MIT License"),
}

/**
 * Las bibliotecas del fichero de datos `res/raw/licencias.json` y el texto completo de las licencias
 * que lo llevan (`res/raw/licencia_*`).
 */
suspend fun loadLicenses(context: Context): Pair<List<Dependency>, Map<LicenseType, String>> =
    withContext(Dispatchers.IO) {
        val res = context.resources
        val json = res.openRawResource(R.raw.licencias).bufferedReader().use { it.readText() }
        val deps: List<Dependency> = Gson().fromJson(json, object : TypeToken<List<Dependency>>() {}.type)
        val textos = mapOf(
            LicenseType.LGPL_2_1 to R.raw.licencia_lgpl_2_1,
            LicenseType.APACHE_2 to R.raw.licencia_apache_2,
        ).mapValues { (_, id) -> res.openRawResource(id).bufferedReader().use { it.readText() } }
        deps to textos
    }

/** Pide el foco para [focusRequester] al entrar, y otra vez cada vez que cambia [key]. */
@Composable
fun FocusOnEnter(focusRequester: FocusRequester, key: Any?) {
    LaunchedEffect(key) { runCatching { focusRequester.requestFocus() } }
}

/** Pide el foco para [anchor] al aparecer, y otra vez cada vez que cambia [key]. */
@Composable
fun RequestFocusOnAppear(anchor: FocusAnchor, key: Any?) {
    LaunchedEffect(key) { anchor.requestFocus() }
}

/** Fondo de pantalla completa de las pantallas de cuenta. */
@Composable
fun FondoMd(content: @Composable BoxScope.() -> Unit) {
    Box(Modifier.fillMaxSize().background(app.ui4.ThemeColors.background), content = content)
}

/** Etiqueta de sección arriba a la izquierda y la hora arriba a la derecha. */
@Composable
fun ClockLabel(label: String, modifier: Modifier?) {
    Row(
        (modifier ?: Modifier).fillMaxWidth().padding(start = ScreenHorizontalPadding, top = 24.dp, end = ScreenHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = accent(), fontSize = 8.5.sp, fontFamily = FontFamily.Monospace, letterSpacing = 2.2.sp)
        Spacer(Modifier.weight(1f))
        drawClock()
    }
}

/** Icono dentro de un círculo teñido con su color. */
@Composable
fun IconBadge(icon: ImageVector, color: Color) {
    Box(
        Modifier.size(60.dp)
            .clip(CircleShape)
            .background(color.copy(alpha = 0.08f))
            .border(0.75.dp, color.copy(alpha = 0.35f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = color)
    }
}

/** Marco de las pantallas de lista: fondo, etiqueta con hora y una columna, con scroll si [scrollable]. */
@Composable
fun ScreenFrame(scrollable: Boolean, content: @Composable ColumnScope.() -> Unit) {
    FondoMd {
        ClockLabel("MULTI-DISPOSITIVOS", null)
        val scroll = if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier
        Column(
            Modifier.fillMaxSize().padding(start = ScreenHorizontalPadding, top = 62.dp, end = ScreenHorizontalPadding).then(scroll),
            content = content,
        )
    }
}

/** Marco de la pantalla de vinculación: fondo, etiqueta con hora y el contenido centrado. */
@Composable
fun PairingFrame(scrollable: Boolean, content: @Composable () -> Unit) {
    FondoMd {
        ClockLabel("VINCULAR DISPOSITIVO", null)
        val scroll = if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier
        Box(Modifier.fillMaxSize().then(scroll), contentAlignment = Alignment.Center) { content() }
    }
}

/** Tarjeta de aviso centrada: icono, título, texto, una insignia opcional y la fila de botones. */
@Composable
fun LinkDeviceCard(
    icon: ImageVector,
    color: Color,
    titulo: String,
    texto: String,
    botones: @Composable RowScope.() -> Unit,
    badge: (@Composable () -> Unit)? = null,
) {
    val shape = RoundedCornerShape(14.dp)
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.78f)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.width(420.dp)
                .clip(shape)
                .background(Color(0xFF0E1410), shape)
                .border(0.75.dp, color.copy(alpha = 0.35f), shape)
                .padding(horizontal = 22.dp, vertical = 23.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconBadge(icon, color)
            Spacer(Modifier.height(12.dp))
            Text(titulo, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            if (badge != null) {
                Spacer(Modifier.height(6.dp))
                badge()
            }
            Spacer(Modifier.height(8.dp))
            Text(texto, color = AppColors.textSecondary, fontSize = 11.sp, textAlign = TextAlign.Center, lineHeight = 16.sp)
            Spacer(Modifier.height(17.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), content = botones)
        }
    }
}

/**
 * Botones de los avisos de vinculación: sin [onSegundo], solo "Aceptar" ([onPrimero]); con él,
 * "Ver dispositivos" ([onPrimero]) y "Cancelar" ([onSegundo]). El foco va al primero.
 */
@Composable
fun RowScope.DialogButtons(onPrimero: () -> Unit, onSegundo: (() -> Unit)?, focusRequester: FocusRequester) {
    if (onSegundo != null) {
        AvisoDialogContent(1, onPrimero, focusRequester, onSegundo)
    } else {
        AvisoDialogContent(0, null, focusRequester, onPrimero)
    }
}

/** Aviso de error de la vinculación, con "Reintentar" si hay [onRetry] y "Aceptar" para volver. */
@Composable
fun ErrorDialog(titulo: String, cuerpo: String, onBack: () -> Unit, onRetry: (() -> Unit)?) {
    BackHandler { onBack() }
    val focusRequester = remember { FocusRequester() }
    FocusOnEnter(focusRequester, titulo)
    LinkDeviceCard(Icons.screenAlertIcon, AppColors.alert, titulo, cuerpo, { AvisoDialogContent(0, onRetry, focusRequester, onBack) })
}

/** Estado de la conexión cifrada en Mi cuenta, con su texto y el tono de su punto. */
enum class EstadoConexion(val etiqueta: String, val tono: Tone) {
    ACTIVA("Activa", Tone.VERDE),
    CONECTANDO("Conectando…", Tone.AMBAR),
    SIN_CONEXION("Sin conexión", Tone.ROJO),
}

/** Nombres de los meses para las fechas largas de Mi cuenta. */
val monthNames = listOf(
    "enero", "febrero", "marzo", "abril", "mayo", "junio",
    "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre",
)

/**
 * Al entrar en Mi cuenta (y al volver de Dispositivos) con los diálogos cerrados, lleva el foco a la
 * tarjeta de dispositivos: [UpdatePollingLoop] lo pide hasta que la tarjeta está en pantalla.
 */
suspend fun refreshDevices(
    sesion: MutableState<Boolean>,
    acercaDe: MutableState<Boolean>,
    volverAlFoco: MutableState<Boolean>,
    tarjeta: PendingResultGate,
    tarjetaEnfocada: MutableState<Int>,
) {
    if (!acercaDe.value) UpdatePollingLoop(sesion, volverAlFoco, tarjeta).run()
}

/** Botón de texto de las pantallas de cuenta, con el foco atado a [focus]; desactivado no hace nada. */
@Composable
fun AppButton(
    text: String,
    style: ButtonStyle,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focus: FocusAnchor? = null,
    height: Dp = 31.dp,
    enabled: Boolean = true,
) {
    optionButton(text, style, { if (enabled) onClick() }, if (focus != null) modifier.focusAnchor(focus) else modifier, height = height.value)
}

/** El mismo botón con el foco atado a una puerta del kit. */
@Composable
fun AppButton(text: String, style: ButtonStyle, onClick: () -> Unit, modifier: Modifier, gate: PendingResultGate) {
    optionButton(text, style, onClick, modifier.pendingResultGate(gate))
}

/** Kinds of app.ui2.StateSetter that write false; its other boolean kinds (and any above 28) write true. */
private val stateSetterFalseKinds = setOf(2, 4, 7, 8, 9, 10, 12, 14, 16, 20, 22, 23, 24, 28)

/**
 * The boolean kinds of app.ui2.StateSetter for these screens, which hold a MutableState<Boolean>:
 * 8, 9 and 10 close an overlay (false), 29 opens the exit dialog (true). Kinds 0, 1 and 6 write
 * other values and are not taken.
 */
fun StateSetter(state: MutableState<Boolean>, kind: Int): () -> Unit {
    require(kind !in setOf(0, 1, 6)) { "StateSetter kind $kind writes no Boolean" }
    return { state.value = kind !in stateSetterFalseKinds }
}
