/*
 * Renders a version-history screen: a timeline list of releases on the left, the selected
 * release's notes on the right, and bottom controls for a manual update check and the test
 * programme. UpdateScreen builds the release list from ReleaseHistory, starting at the installed
 * version, and adds a pending update taken from either the manual check's result or the update
 * view model's state. It keeps the selected index, which each ReleaseItemCard sets when it gains
 * focus. Each card and the details pane carry their own PendingResultGate through withGate.
 * Keyboard moves between them call hasPendingResult on the target's gate: a card's right key
 * targets detailGate, and the pane's left or back key targets the selected card's gate.
 */
@file:JvmName("UpdateComposables")

package app.account.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel as viewModel
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.ReleaseNotes
import com.dorvivik.feature.update.UpdateCheckViewModel
import com.dorvivik.feature.update.UpdateViewModel
import kotlinx.coroutines.launch
import app.changelog.AppVersion
import app.changelog.ReleaseHistory
import releases.ReleaseNoteEntry
import status.UpdateStatus
import app.ui4.EncryptionTheme as AppTheme
import app.ui4.ColorPalette
import app.ui4.PendingResultGate
import theme.ScreenPadding
import app.ui4.ColorUtils.accent as accentColor
import app.ui4.pendingResultGate as withGate
import app.account.ui.UpdateInfo as UpdateScreenState
import app.update.UpdateAvailable
import app.update.UpdateChecking
import app.update.UpdateUpToDate
import app.update.model.TestModeStore
import app.telemetry.Telemetry
import app.ui4.ConfirmDialog
import app.ui4.ThemeColors
import app.ui4.Colores
import app.ui4.Medidas
import app.ui4.lineHeader

@Composable
fun ReleaseItemCard(
    release: AppVersion,
    isInstalled: Boolean,
    isAvailable: Boolean,
    showDivider: Boolean,
    pending: PendingResultGate,
    onClick: () -> Unit,
    onKey: () -> Unit,
) {
    // Set only from onFocusChanged below; it drives the card's accent border and tinted
    // background.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)

    // Pairs the tag label with its colour. Installed wins when a release is both installed and
    // available, and null means no tag is drawn.
    val tagStatus = when {
        isInstalled -> "INSTALADA" to ThemeColors.background
        isAvailable -> "DISPONIBLE" to ColorPalette.primary
        else -> null
    }

    // Fixed 62dp row; the connector, dot and card inside are placed by offsets rather than by a
    // layout.
    Box(Modifier.fillMaxWidth().height(62.dp)) {
        // Timeline connector below the dot
        if (!showDivider) {
            // UpdateScreen passes showDivider true only for the last index, so every card but the
            // last gets this line. It starts at y 17dp and runs 45dp, reaching 17 + 45 = 62dp, the
            // row's bottom, so it joins the next row's dot.
            Box(
                Modifier
                    .offset(6.dp, 17.dp)
                    .width(1.dp)
                    .height(45.dp)
                    .background(Color.White.copy(alpha = 0.1f))
            )
        }

        // The dot spans x 2 to 12dp and y 8 to 18dp, so the 1dp connector at x 6dp starts 1dp
        // inside its lower edge.
        Box(
            Modifier
                .offset(2.dp, 8.dp)
                .size(10.dp)
                .clip(CircleShape)
                .background(
                    if (isInstalled) ThemeColors.background
                    else if (isAvailable) ColorPalette.primary.copy(alpha = 0.6f)
                    else Color(0xFF3A4540)
                )
        )

        // Border comes before clip and background so the outline follows the same rounded shape.
        // The empty clickable makes the card pressable, but selection comes from focus, not from
        // the press.
        Column(
            Modifier
                .offset(x = 24.dp)
                .width(220.dp)
                .border(1.5.dp, if (focused) accentColor() else Color.Transparent, shape)
                .clip(shape)
                .background(if (focused) accentColor().copy(alpha = 0.08f) else Color.Transparent)
                .withGate(pending)
                .focusProperties { canFocus = true }
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
                        // Only KeyDown on the right arrow is taken. Returning true consumes it, so
                        // the default focus search does not also move focus.
                        onKey()
                        true
                    } else {
                        false
                    }
                }
                .onFocusChanged {
                    focused = it.isFocused
                    // Focusing a card selects it, so arrowing through the list updates the details
                    // pane without a press.
                    if (it.isFocused) onClick()
                }
                .clickable { }
                .padding(horizontal = 10.dp, vertical = 7.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(release.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // The pair is destructured into its label and colour; nothing is drawn after the
                // name when tagStatus is null.
                tagStatus?.let { (label, color) ->
                    Spacer(Modifier.width(6.dp))
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(color.copy(alpha = 0.13f))
                            .padding(horizontal = 5.dp, vertical = 1.5.dp)
                    ) {
                        // The installed tag uses its own fixed text colour; any other tag uses the
                        // primary colour.
                        Text(
                            label,
                            color = if (isInstalled) Color(0xFFCFF7E0) else ColorPalette.primary,
                            fontSize = 8.5.sp,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 1.sp,
                        )
                    }
                }
            }

            // The date is optional; the pending update's entry has none. monthValue 1 to 12 maps
            // to index 0 to 11, so a date of day 5, month 3 prints "5 " + shortMonths[2] + " " +
            // year.
            release.date?.let {
                Spacer(Modifier.height(2.dp))
                Text(
                    "${it.dayOfMonth} ${ReleaseHistory.shortMonths[it.monthValue - 1]} ${it.year}",
                    color = ColorPalette.Hint,
                    fontSize = 8.5.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp,
                )
            }
        }
    }
}

@Composable
fun UpdateScreen(
    scaffoldState: UpdateScreenState,
    model: UpdateCheckViewModel = viewModel(),
    model1: UpdateViewModel = viewModel(),
) {
    // A test build's name keeps its "-prueba" suffix here; installedVersion below strips it.
    val currentVersion = scaffoldState.versionName
    val uiState by model.ui.collectAsState()
    // Stays false until comprobar runs. It gates both the status text and whether uiState may
    // replace the update state.
    val showCheckResult = remember { mutableStateOf(false) }
    val checking = remember { mutableStateOf(false) }

    // Test builds carry a "-prueba" suffix on their version name
    val baseReleases = remember(currentVersion) {
        // Takes the history from the installed entry onward. With versions [a, b, c] and installed
        // b, the result is [b, c]. A name missing from the history keeps the whole list.
        val index = ReleaseHistory.versions.indexOfFirst { it.name == currentVersion.removeSuffix("-prueba") }
        if (index < 0) ReleaseHistory.versions.toList() else ReleaseHistory.versions.drop(index)
    }
    val installedVersion = currentVersion.removeSuffix("-prueba")

    val state by model1.estado.updateState.collectAsState()
    // Mode NADA means no update. Otherwise apk can still be null, which also leaves updateInfo
    // null.
    val updateInfo = if (ModoDeActualizacion.de(state) != ModoDeActualizacion.Modo.NADA) {
        ModoDeActualizacion.apk(state)?.let { UpdateAvailable(it.versionName, ModoDeActualizacion.notas(state)) }
    } else {
        null
    }
    // A result of the manual check replaces the update state once it is shown
    val pendingUpdate = (uiState as? UpdateAvailable)?.takeIf { showCheckResult.value } ?: updateInfo

    // Keyed on pendingUpdate, so switching between the check result and the update state rebuilds
    // the list.
    val releases = remember(baseReleases, pendingUpdate) {
        if (pendingUpdate != null) {
            // Each parsed note becomes an entry carrying only its text. The appended version has a
            // null date, so no date line is drawn for it.
            val entries = ReleaseNotes.parse(pendingUpdate.notes).map { ReleaseNoteEntry(it.text, "", "") }
            baseReleases + listOf(AppVersion(pendingUpdate.versionName, null, "Disponible para instalar.", entries))
        } else {
            baseReleases
        }
    }

    // When the installed version is in the history, baseReleases starts with it, so this is 0. A
    // missing name gives -1, which is coerced to 0.
    val initialIndex = releases.indexOfFirst { it.name == installedVersion }.coerceAtLeast(0)
    // Remembered without a key, so only the first composition's index is used. Later list changes
    // keep the user's selection.
    val selectedIndex = remember { mutableIntStateOf(initialIndex) }
    // Falls back to the first release if the index is past the end after the list shrank; null
    // only for an empty list.
    val selectedRelease = releases.getOrNull(selectedIndex.intValue) ?: releases.firstOrNull()

    // One gate per release, rebuilt when the count changes, so gates[index] lines up with
    // itemsIndexed below.
    val gates = remember(releases.size) { List(releases.size) { PendingResultGate() } }
    // Shared with ReleaseDetails; a card's right key calls this gate.
    val detailGate = remember { PendingResultGate() }
    val context = LocalContext.current
    val updateStatus = UpdateStatus.current.collectAsState()
    val promptVisible = remember { mutableStateOf(false) }
    val installing = remember { mutableStateOf(false) }
    val promptHandled = remember { mutableStateOf(false) }
    val promptGate = remember { PendingResultGate() }
    // Starts from the stored test-mode flag; the confirm dialog and the salio effect change it
    // afterwards.
    val enPruebas = remember { mutableStateOf(TestModeStore.isEnabled(context)) }
    val salio = remember { mutableStateOf(false) }
    val preguntar = remember { mutableStateOf(false) }
    val tarjetaGate = remember { PendingResultGate() }
    // Set by the update button in a test build (the build's hidden string, blank in this one): nothing is downloaded.
    val sinDescarga = remember { mutableStateOf(false) }
    // Leaving the programme (its card's press) marks salio; the card then shows it off.
    LaunchedEffect(salio.value) { if (salio.value) enPruebas.value = false }
    // Sets showCheckResult before starting the check, so the check's states show in the status
    // line from the start.
    val comprobar = {
        showCheckResult.value = true
        model.check(scaffoldState.manifestUrl, scaffoldState.channel, scaffoldState.flavor, scaffoldState.versionCode, scaffoldState.versionName, scaffoldState.testOverridePriority)
    }

    // Re-runs whenever either flag changes, and calls the gate only while the prompt shows and has
    // not been handled.
    LaunchedEffect(promptVisible.value, promptHandled.value) {
        if (promptVisible.value && !promptHandled.value) promptGate.hasPendingResult()
    }

    // The list opens scrolled to the same entry that starts selected.
    val listState = rememberLazyListState(initialIndex)
    val initialFocusPending = remember { mutableStateOf(true) }

    // This is keyed on the list size, but the flag limits the automatic focus to the first time it
    // lands (UpdatePollingLoop asks until the lazy row is composed, unless the prompt shows). Later
    // list changes leave focus where the user put it.
    LaunchedEffect(releases.size) {
        // getOrNull skips the loop when the list is empty or the index is past its end.
        gates.getOrNull(selectedIndex.intValue)?.let { UpdatePollingLoop(promptVisible, initialFocusPending, it).run() }
    }

    AppTheme {
        Box(Modifier.fillMaxSize()) {
            // The screen's header line (as Mi cuenta's «MI CUENTA»), the list below it.
            lineHeader("VERSIÓN")
            // The list column is 260dp wide from a 75dp top; the details pane and the test card
            // start at 350dp, clear of it.
            Column(Modifier.padding(start = Medidas.margenHorizontal, top = 75.dp, bottom = 96.dp).width(260.dp).fillMaxHeight()) {
                Text("HISTORIAL DE VERSIONES", color = app.ui.AppColors.AZUL, fontSize = 8.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.9.sp)
                Spacer(Modifier.height(13.dp))
                LazyColumn(Modifier.fillMaxHeight(), state = listState) {
                    itemsIndexed(releases) { index, release ->
                        ReleaseItemCard(
                            release,
                            isInstalled = release.name == installedVersion,
                            isAvailable = pendingUpdate?.versionName == release.name,
                            showDivider = index == releases.lastIndex,
                            pending = gates[index],
                            onClick = { selectedIndex.intValue = index },
                            onKey = { detailGate.hasPendingResult() },
                        )
                    }
                }
            }
            selectedRelease?.let {
                // The back action calls the selected card's gate, the reverse of a card's right
                // key.
                ReleaseDetails(it, detailGate) { gates.getOrNull(selectedIndex.intValue)?.hasPendingResult() }
            }
            // Bottom left: the manual check's result (once one was started) and its button; with an
            // update offered, the button opens its card.
            Column(Modifier.align(Alignment.BottomStart).width(260.dp).padding(bottom = ScreenPadding.bottom)) {
                // The test-build message overrides everything. Otherwise text shows only after a
                // manual check, and any state other than the three named ones gets the retry
                // message.
                val statusMessage = if (sinDescarga.value) "Compilación de prueba: no se descarga nada" else when (val status = if (showCheckResult.value) uiState else null) {
                    null -> null
                    is UpdateChecking -> "Buscando…"
                    is UpdateUpToDate -> "Tienes la última versión"
                    is UpdateAvailable -> "Versión ${status.versionName} disponible"
                    else -> "No se ha podido comprobar. Vuelve a intentarlo."
                }
                statusMessage?.let { Text(it, color = Colores.leyenda, fontSize = 10.sp, maxLines = 2) }
                // The label names the pending version when there is one. With no pending update,
                // the press starts the manual check.
                ActionCard(Icons.downloadIcon, pendingUpdate?.let { "Actualizar a la ${it.versionName}" } ?: "Buscar ahora", null, blockLeft = false) {
                    if (pendingUpdate == null) comprobar() else if ("".isNotBlank()) sinDescarga.value = true else model1.abrirTarjeta()
                }
            }
            // Bottom right: the test programme's card; entering asks first.
            Box(Modifier.align(Alignment.BottomStart).padding(start = 350.dp, bottom = ScreenPadding.bottom)) {
                // Shares enPruebas, salio and preguntar with this screen, so its card can open the
                // confirm dialog and mark the exit.
                UpdateScreenContent(scaffoldState, tarjetaGate, enPruebas, context, model1, model, salio, preguntar)
            }
            // On confirm, the flag is stored and the action logged inside runCatching, so a
            // telemetry failure cannot stop the steps that follow. salio is cleared before
            // enPruebas is set, so the salio effect cannot switch it back off. The dialog is
            // closed before the check starts.
            ConfirmDialog(preguntar.value, "¿Entrar en el programa de pruebas?", { preguntar.value = false }, {
                TestModeStore.setEnabled(context, true)
                runCatching { Telemetry.logAction("programa_pruebas:activado") }
                preguntar.value = false
                salio.value = false
                enPruebas.value = true
                comprobar()
            }, textoConfirmar = "Entrar en el programa")
        }
    }
}

@Composable
fun ReleaseDetails(release: AppVersion, pending: PendingResultGate, onBack: () -> Unit) {
    // A new scroll position is created only once; the effect below resets it for each release.
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    // One arrow press scrolls 70dp; at density 2.0 that is 140px.
    val step = with(LocalDensity.current) { 70.dp.toPx() }
    var focused by remember { mutableStateOf(false) }

    // Keyed on the name, so choosing another release returns the pane to its top.
    LaunchedEffect(release.name) { scrollState.scrollTo(0) }

    Box(
        Modifier
            .fillMaxSize()
            .padding(start = 350.dp, top = 75.dp, end = ScreenPadding.end, bottom = ScreenPadding.bottom + 54.dp)
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .withGate(pending)
                .focusProperties { canFocus = scrollState.maxValue > 0 }
                .onFocusChanged { focused = it.isFocused }
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when (event.key) {
                        Key.DirectionDown -> {
                            // The scroll is launched in the composition scope so the handler
                            // returns at once and consumes the key.
                            scope.launch { scrollState.animateScrollBy(step) }
                            true
                        }
                        Key.DirectionUp -> {
                            scope.launch { scrollState.animateScrollBy(-step) }
                            true
                        }
                        Key.DirectionLeft, Key.Back -> {
                            // Left and Back both hand focus back through onBack; returning true
                            // stops the event here.
                            onBack()
                            true
                        }
                        else -> false
                    }
                }
                .focusable()
                .verticalScroll(scrollState)
        ) {
            Row(verticalAlignment = Alignment.Bottom) {
                // The long date reads day, "de", month name, "de", year, uppercased as a whole.
                Text("Versión ${release.name}", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)
                release.date?.let {
                    Spacer(Modifier.width(9.dp))
                    Text(
                        "${it.dayOfMonth} de ${ReleaseHistory.longMonths[it.monthValue - 1]} de ${it.year}".uppercase(),
                        Modifier.padding(bottom = 6.dp),
                        color = accentColor(),
                        fontSize = 8.5.sp,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.2.sp,
                    )
                }
            }

            Spacer(Modifier.height(6.dp))
            Text(release.intro, color = ColorPalette.BodyText, fontSize = 12.sp, lineHeight = 18.sp)
            Spacer(Modifier.height(16.dp))

            Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
                // Points pass through toPoint first. Only index 0 gets the full accent dot; the
                // rest use half alpha.
                release.points.map { ReleaseHistory.toPoint(it.title, it.detail) }.forEachIndexed { i, point ->
                    Row {
                        // The first point is highlighted
                        Box(
                            Modifier
                                .padding(top = 6.dp)
                                .size(5.dp)
                                .clip(CircleShape)
                                .background(if (i == 0) accentColor() else accentColor().copy(alpha = 0.5f))
                        )
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text(point.title, color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                            // A point without text shows its title only.
                            point.text?.let {
                                Spacer(Modifier.height(2.dp))
                                Text(it, color = Colores.leyenda, fontSize = 10.5.sp, lineHeight = 15.5.sp)
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
        }

        // Fade at the bottom while there is more content to scroll
        if (scrollState.maxValue > 0 && scrollState.value < scrollState.maxValue) {
            // With maxValue 300, the fade shows for values 0 to 299 and disappears at 300, the end
            // of the content.
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(36.dp)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, ThemeColors.surface)))
            )
        }

        // A 2dp bar 10dp left of the pane marks keyboard focus, since the pane has no border of
        // its own.
        if (focused) {
            Box(
                Modifier
                    .align(Alignment.TopStart)
                    .offset(x = (-10).dp)
                    .width(2.dp)
                    .fillMaxHeight()
                    .background(accentColor().copy(alpha = 0.6f))
            )
        }
    }
}
