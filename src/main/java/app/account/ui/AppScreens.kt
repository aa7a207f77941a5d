/*
 * Builds the account-area screens of a TV app in Jetpack Compose: alert and confirmation dialogs
 * drawn through LinkDeviceCard, plus an About screen that lists credits and open-source licenses.
 * Each dialog makes its own FocusRequester, hands it both to FocusOnEnter and to DialogButtons,
 * and installs a BackHandler that runs one of its callbacks. The About screen loads license data
 * asynchronously and then groups it with groupLicenses. D-pad up and down presses go through
 * adjustScrollPosition, which shares a pending-target state with the screen; the screen clears
 * that state whenever a scroll stops.
 */
package app.account.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorvivik.app.tv.R
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ui4.Medidas
import app.ui4.ColorUtils.accent
import androidx.compose.ui.focus.focusRequester

@Composable
fun ConfirmDialog(titulo: String, texto: String, onAceptar: () -> Unit, onCancelar: (() -> Unit)?) {
    // Back runs the cancel action when one is offered, otherwise the accept action.
    BackHandler { (onCancelar ?: onAceptar)() }
    // The same remembered requester goes to FocusOnEnter and DialogButtons, so both work with one
    // focus target that survives recomposition.
    val focusRequester = remember { FocusRequester() }
    FocusOnEnter(focusRequester, titulo)
    // The buttons are passed as a lambda, so LinkDeviceCard decides where they are composed.
    LinkDeviceCard(
        Icons.screenAlertIcon, AppColors.alert, titulo, texto,
        { DialogButtons(onAceptar, onCancelar, focusRequester) }
    )
}

@Composable
fun LinkingUnavailableDialog(onAceptar: () -> Unit) {
    // No cancel action is offered here, so Back runs the accept callback, as the buttons do.
    BackHandler { onAceptar() }
    val focusRequester = remember { FocusRequester() }
    FocusOnEnter(focusRequester, "no-disponible")
    // DialogButtons gets null for cancel, so only the accept callback is given to it.
    LinkDeviceCard(
        Icons.linkIcon, accent(),
        "Vinculación de dispositivos no disponible",
        "La vinculación de dispositivos adicionales no está disponible en tu servicio.",
        { DialogButtons(onAceptar, null, focusRequester) }
    )
}

@Composable
fun PrimaryDeviceOnlyDialog(onAceptar: () -> Unit) {
    // There is nothing to cancel, so Back acknowledges the dialog through onAceptar.
    BackHandler { onAceptar() }
    val focusRequester = remember { FocusRequester() }
    FocusOnEnter(focusRequester, "no-principal")
    LinkDeviceCard(
        Icons.linkIcon, accent(),
        "La vinculación se realiza desde el dispositivo principal",
        "Por seguridad, solo el dispositivo principal puede generar códigos de vinculación.",
        { DialogButtons(onAceptar, null, focusRequester) }
    )
}

@Composable
fun SectionTitle(text: String) {
    // There is 22dp above each section heading and 8dp below it, so headings sit closer to their
    // own content than to the section before.
    Spacer(Modifier.height(22.dp))
    Text(
        text, color = accent(), fontSize = 8.sp,
        fontFamily = FontFamily.Monospace, letterSpacing = 1.8.sp
    )
    Spacer(Modifier.height(8.dp))
}

/** Moves the pending scroll target by [xdelta], clamped to the scrollable range, and animates there. */
fun adjustScrollPosition(
    scrollState: ScrollState, scope: CoroutineScope,
    targetScroll: MutableState<Int?>,
    xdelta: Int
) {
    val currentScroll = scrollState.value

    // Starting from the pending target makes presses during an animation add up. If two +200
    // presses come while the view is still at 0, the target goes to 200 and then 400, not 200
    // twice.
    val currentPos = targetScroll.value ?: currentScroll

    val limit = scrollState.maxValue

    // coerceIn needs its upper bound to be at least its lower bound, so a negative maxValue is
    // raised to 0 first.
    val safeLimit = if (limit < 0) 0 else limit

    // Example: the position is 100 and maxValue is 250. A delta of +200 gives 300, clamped to 250;
    // a delta of -200 gives -100, clamped to 0.
    val newTarget: Int = (currentPos + xdelta).coerceIn(0, safeLimit)

    targetScroll.value = newTarget

    // The animation runs in a launched coroutine, so this function returns at once without waiting
    // for it to finish.
    scope.launch { scrollState.animateScrollTo(newTarget) }
}

@Composable
fun DeviceLimitDialog(
    currentTv: Int?, currentMobile: Int?,
    onVerDispositivos: () -> Unit, onCancelar: () -> Unit
) {
    BackHandler { onCancelar() }
    val focusRequester = remember { FocusRequester() }
    FocusOnEnter(focusRequester, "cupo")
    // A badge appears only when both counts are known and the mobile count is positive. For
    // example, currentTv 2 and currentMobile 3 give "2 DE 3 EN USO".
    val usage = if (currentTv != null && currentMobile != null && currentMobile > 0) {
        "$currentTv DE $currentMobile EN USO"
    } else {
        null
    }
    // A null badge is passed on to LinkDeviceCard as is, so when usage is unknown no badge content
    // is supplied.
    val badge: (@Composable () -> Unit)? = if (usage != null) {
        { Text(usage) }
    } else {
        null
    }
    // A mobile limit of 1 uses the singular wording; a larger limit puts the number in the plural
    // sentence; null or 0 falls back to a sentence with no number.
    val message = if (currentMobile != null && currentMobile > 0) {
        if (currentMobile == 1) {
            "Tu servicio admite 1 dispositivo vinculado y ya está en uso. Para vincular uno nuevo, desvincula primero el que hay."
        } else {
            "Tu servicio admite " + currentMobile +
                    " dispositivos vinculados y ya están todos en uso. Para vincular uno nuevo, desvincula primero otro."
        }
    } else {
        "Tu servicio ya tiene en uso todos los dispositivos que admite. Para vincular uno nuevo, desvincula primero otro."
    }
    // The accept slot opens the device list, and the cancel slot uses the same callback that Back
    // runs.
    LinkDeviceCard(
        Icons.screenAlertIcon, AppColors.alert,
        "Máximo de dispositivos alcanzado", message,
        { DialogButtons(onVerDispositivos, onCancelar, focusRequester) },
        badge = badge
    )
}

@Composable
fun UnrecognizedDeviceDialog(onAceptar: () -> Unit) = ConfirmDialog(
    "No se reconoce este dispositivo",
    "Si sigue pasando, vuelve a activar este dispositivo con un código.",
    onAceptar, null
)

@Composable
fun BodyText(text: String) = Text(
    text, modifier = Modifier.width(820.dp), color = Color(0xFFC9D2CD),
    fontSize = 11.sp, lineHeight = 16.sp
)

/** Groups dependencies by recognised license type; dependencies with an unrecognised license are left out. */
fun groupLicenses(deps: List<Dependency>): ArrayList<Pair<LicenseType, List<Dependency>>> {
    val licenseList = ArrayList<Pair<LicenseType, List<Dependency>>>()
    // Groups come out in the declaration order of LicenseType.entries. Every dependency is
    // classified again on each pass, which costs types × deps work.
    for (type in LicenseType.entries) {
        val groupedDependencies = ArrayList<Dependency>()
        for (dep in deps) {
            // Locale.ROOT keeps lowercasing the same whatever the device locale is.
            val lowerCaseLicense = dep.getLicense().lowercase(Locale.ROOT)
            // The first matching branch wins. "Apache License 2.0" becomes APACHE_2, "GNU Lesser
            // General Public License v2.1" becomes LGPL_2_1, and "BSD 3-Clause" becomes BSD_3.
            val gap = when {
                lowerCaseLicense.contains("apache") && lowerCaseLicense.contains("2") -> LicenseType.APACHE_2
                (lowerCaseLicense.contains("lesser") || lowerCaseLicense.contains("lgpl")) &&
                        lowerCaseLicense.contains("2.1") -> LicenseType.LGPL_2_1

                lowerCaseLicense.contains("bsd-3") ||
                        (lowerCaseLicense.contains("bsd") && lowerCaseLicense.contains("3")) -> LicenseType.BSD_3

                // A bare "mit" must match the whole string, while longer texts need the phrase
                // "mit license".
                lowerCaseLicense == "mit" ||
                        lowerCaseLicense.contains("mit license") -> LicenseType.MIT

                else -> null
            }
            if (gap == type) {
                groupedDependencies.add(dep)
            }
        }
        // Names are sorted without regard to case, so "okio" and "OkHttp" sort by letters alone.
        val deducedResult = groupedDependencies.sortedBy { it.name.lowercase(Locale.ROOT) }
        // Types that no dependency matched are left out, so no empty heading is produced.
        if (deducedResult.isNotEmpty()) licenseList.add(Pair(type, deducedResult))
    }
    return licenseList
}

@Composable
fun AboutScreen(versionName: String, buildNumber: Long, onCerrar: () -> Unit) {
    BackHandler(enabled = true) { onCerrar() }
    val context = LocalContext.current
    // The state starts as null and becomes the loaded pair once loadLicenses returns. The pair
    // holds the dependency list and a map from license type to full license text.
    val licenses = produceState<Pair<List<Dependency>, Map<LicenseType, String>>?>(null) {
        value = loadLicenses(context)
    }
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    val targetScroll = remember { mutableStateOf<Int?>(null) }
    // When an animation stops, the pending target is cleared, so the next key press measures from
    // the real scroll position again.
    LaunchedEffect(scrollState.isScrollInProgress) {
        if (!scrollState.isScrollInProgress) targetScroll.value = null
    }
    val focusRequester = remember { FocusRequester() }
    val focused = remember { mutableStateOf(false) }
    // Focus is requested once when the screen first composes, so D-pad key events reach this
    // column without any user navigation.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Box(
        Modifier.fillMaxSize().background(Color(0xFF0A0F0D), RectangleShape).focusGroup()
    ) {
        // Only KeyDown events for up and down are consumed. Key-up events and every other key pass
        // through, so Back still reaches the BackHandler.
        Column(
            modifier = Modifier.fillMaxSize()
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) {
                        false
                    } else if (event.key == Key.DirectionDown) {
                        // Each press moves the view 200 pixels, because ScrollState works in
                        // pixels rather than dp.
                        adjustScrollPosition(scrollState, scope, targetScroll, 200)
                        true
                    } else if (event.key == Key.DirectionUp) {
                        adjustScrollPosition(scrollState, scope, targetScroll, -200)
                        true
                    } else {
                        false
                    }
                }
                .focusRequester(focusRequester)
                .onFocusChanged { focused.value = it.isFocused }
                .focusable()
                .verticalScroll(scrollState)
                .padding(
                    start = Medidas.margenHorizontal,
                    top = Medidas.margenSuperior,
                    end = Medidas.margenHorizontal,
                    bottom = 60.dp
                )
        )
        {
            Text(
                "MI CUENTA · ACERCA DE", color = accent(), fontSize = 8.5.sp,
                fontFamily = FontFamily.Monospace, letterSpacing = 2.2.sp
            )
            Spacer(Modifier.height(10.dp))
            Text("Acerca de", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                "DorviVik $versionName ($buildNumber)", color = Color(0xFFC9D2CD),
                fontSize = 12.sp
            )
            Text(
                "↑ ↓ para leer · ATRÁS para volver", color = Color(0xFF7E8D85),
                fontSize = 8.sp, fontFamily = FontFamily.Monospace
            )
            SectionTitle("DATOS DE PELÍCULAS Y SERIES")
            Image(
                painterResource(R.drawable.logo_tmdb), "TMDB",
                Modifier.height(18.dp), contentScale = ContentScale.Fit
            )
            Spacer(Modifier.height(8.dp))
            BodyText("Este producto usa la API de TMDB, pero no está respaldado ni certificado por TMDB.")
            BodyText("This application uses TMDB and the TMDB APIs but is not endorsed, certified, or otherwise approved by TMDB.")
            SectionTitle("REPRODUCCIÓN")
            BodyText("Esta app usa libVLC de VideoLAN (y las bibliotecas que incluye, como FFmpeg) para reproducir algunos vídeos." +
                    " libVLC se distribuye bajo la GNU Lesser General Public License, versión 2.1 o posterior. Se usa sin modificar y enlazada como biblioteca dinámica, por lo que puede sustituirse por otra versión compatible."
                    + " El código fuente está en https://code.videolan.org/videolan/vlc-android y https://code.videolan.org/videolan/vlc." +
                    " El texto completo de la licencia está más abajo."
            )
            SectionTitle("CONEXIÓN CIFRADA")
            BodyText("La conexión cifrada usa la biblioteca de túnel de WireGuard (Apache 2.0), que incluye wireguard-go (licencia MIT). «WireGuard» es una marca registrada de Jason A. Donenfeld.")
            val value = licenses.value
            // Until loading finishes, a placeholder stands where the grouped lists will appear.
            if (value == null) {
                SectionTitle("LICENCIAS DE CÓDIGO ABIERTO")
                BodyText("Cargando…")
            } else {
                val legibles = value.first
                // The count covers every loaded dependency, including any that groupLicenses
                // leaves out because their license is not recognised.
                SectionTitle("LICENCIAS DE CÓDIGO ABIERTO · ${legibles.size} BIBLIOTECAS")
                for (entry in groupLicenses(legibles)) {
                    val readabilityRank = entry.first
                    val deps = entry.second
                    Text(readabilityRank.displayName, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        deps.joinToString("\n") { dep -> dep.name }, color = Color(0xFFAEB8B2),
                        fontSize = 8.sp, fontFamily = FontFamily.Monospace, lineHeight = 12.sp
                    )
                    Spacer(Modifier.height(12.dp))
                }
                // Each full license text gets its own titled, bordered box, in the map's iteration
                // order.
                for (entry in value.second) {
                    val type = entry.key
                    val fullText = entry.value
                    SectionTitle("TEXTO COMPLETO · " + type.displayName.uppercase(Locale.ROOT))
                    // The box asks for a width of 900dp, and fillMaxWidth then works within that
                    // size.
                    Box(
                        Modifier.width(900.dp).fillMaxWidth()
                            .border(0.5.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
                            .padding(12.dp)
                    ) {
                        Text(
                            fullText, color = Color(0xFFAEB8B2), fontSize = 8.sp,
                            fontFamily = FontFamily.Monospace, lineHeight = 12.sp
                        )
                    }
                }
            }
        }
    }
}
