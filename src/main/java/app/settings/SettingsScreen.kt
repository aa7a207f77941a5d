/*
 * Draws a remote-driven settings screen with section tabs on the left, the chosen section's rows
 * on the right and an optional dialog layered on top. SettingsScreen collects values from
 * ConfiguracionViewModel and rebuilds the row list whenever the section or those values change.
 * Option clicks either go straight to cambiarAjuste or set `dialogo`, which selects the confirm,
 * city or PIN dialog drawn last. Focus is moved by hand through FocusRequesters: findEnabledIndex
 * and activateItem step between actionable rows, and closeDialog hands focus back after a dialog
 * closes while restaurandoFoco stops the tabs from switching section. Choosing a city also queues
 * a one-off weather refresh through WorkManager.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.settings

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.cache.ImageCacheSize
import app.settings.SettingItems.ADMANAGER_INTERVAL_OPTIONS as cartelSegundos
import app.settings.SettingItems.booleanSetting as filaInterruptor
import app.settings.SettingItems.choiceSetting as filaMargen
import app.settings.SettingItems.formatSize as formatoTamano
import app.settings.SettingItems.indexOfValue as indiceOpcion
import app.pinlock.PinLockManager
import app.ui.AccentColor
import app.ui.ConfirmDialog
import app.ui.PinPad
import app.ui.ScreenMarginHorizontal
import app.ui.ScreenMarginVertical
import app.ui.TvKeyboard
import androidx.compose.ui.focus.focusRequester
import com.dorvivik.core.network.weather.GeocodeResult
import com.dorvivik.core.network.workers.WeatherRefreshWorker
import com.dorvivik.feature.home.settings.ConfiguracionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared palette for the composables below: BackgroundColor fills the screen, SubtitleColor colors
 * descriptions, TextColor is idle button text and MutedColor is used for hints, placeholders and
 * the lock icon.
 */
val BackgroundColor = Color(0xFF080C09)
val SubtitleColor = Color(0xFF9FB0A7)
val TextColor = Color(0xFFAEB8B2)
val MutedColor = Color(0xFF7E8D85)

/**
 * Pill button used by the city picker; it keeps its own focus flag to swap background, border and
 * text color, and `width` is taken in dp, with null leaving the width to the content.
 */
@Composable
fun dialogButton(
    text: String,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
    width: Int? = null
) {
    // Set only by onFocusChanged below, so the first frame always draws the unfocused style.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(13.5.dp)
    var modifier = (if (width != null) Modifier.width(width.dp) else Modifier)
        .height(27.dp)
        .clip(shape)
        .background(
            if (focused.value) AccentColor.copy(alpha = 0.16f) else Color.White.copy(alpha = 0.05f),
            shape
        )
        .border(
            if (focused.value) 1.5.dp else 0.75.dp,
            if (focused.value) AccentColor else Color.White.copy(alpha = 0.1f),
            shape
        )
    // The requester is attached ahead of onFocusChanged and clickable so that requestFocus reaches
    // this button's focus target; cityPicker relies on it to jump to the first result and to the
    // profile button.
    if (focusRequester != null) {
        modifier = modifier.focusRequester(focusRequester)
    }
    Box(
        modifier = modifier
            .onFocusChanged { focused.value = it.isFocused }
            .clickable { onClick() }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // One line with an ellipsis, so a long "name · region · country" label cannot grow the
        // fixed 27dp height.
        Text(
            text = text,
            color = if (focused.value) Color.White else TextColor,
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * The screen itself; seccionInicial is matched against SeccionAjustes entry names, and the view
 * model comes from Hilt unless one is passed in.
 */
@Composable
fun SettingsScreen(
    seccionInicial: String,
    configViewModel: ConfiguracionViewModel = hiltViewModel()
) {
    // These three flows feed the remember keys of `filas`, so any change in a stored value or in
    // the cache figures rebuilds the rows of the visible section.
    val valores by configViewModel.valores.collectAsState()
    val cacheUsada by configViewModel.cacheUsada.collectAsState()
    val cacheTopeMaximo by configViewModel.cacheTopeMaximo.collectAsState()
    val context = LocalContext.current

    // Keyed on seccionInicial, so the chosen section survives recreation but resets when a
    // different section is requested; an unknown name gives -1 from indexOfFirst, which
    // coerceAtLeast turns into 0, the first section.
    val seccionIndex = rememberSaveable(seccionInicial) {
        mutableIntStateOf(SeccionAjustes.entries.indexOfFirst { it.name == seccionInicial }.coerceAtLeast(0))
    }
    val seccion = SeccionAjustes.entries[seccionIndex.intValue]

    // Rows are picked by the section's ordinal, 0 to 5; any other ordinal reaches the else branch
    // and throws NoWhenBranchMatchedException.
    val filas = remember(seccion.ordinal, valores, cacheUsada, cacheTopeMaximo) {
        val v = valores
        val enUso = cacheUsada
        val tope = cacheTopeMaximo
        when (seccion.ordinal) {
            0 -> {
                // The selected index here comes from a boolean and not from a stored value:
                // llenarPantalla true selects 1 ("Llenar pantalla") and false selects 0.
                val imagen = listOf(Option("Ajustada", "ajustada"), Option("Llenar pantalla", "llenar"))
                val audio = listOf(Option("Original", "original"), Option("Español", "es"))
                val subtitulos = listOf(Option("No", "no"), Option("Español", "es"), Option("Si hay", "si_hay"))
                // The mapping is inverted against the option order: sonidoHdmi true selects 0
                // ("si") and false selects 1 ("no").
                val sonido = listOf(Option("Automático", "si"), Option("Desactivado", "no"))
                listOf(
                    filaMargen(
                        "margen_directo", "Margen en TV en directo",
                        "Más margen: menos cortes con conexiones lentas, pero tarda un poco más en empezar.",
                        v.margenDirecto
                    ),
                    filaMargen(
                        "margen_vod", "Margen en películas y series",
                        "Lo mismo, para las películas y las series.", v.margenPeliculas
                    ),
                    ListRow(
                        "formato", "Formato de la imagen",
                        "Cómo se ve lo que no tiene la forma de tu pantalla. Durante la reproducción se cambia con ▲.",
                        RowType.ELEGIR, imagen, if (v.llenarPantalla) 1 else 0
                    ),
                    ListRow(
                        "audio", "Idioma del audio",
                        "El que se pone al empezar una película o una serie, si el archivo lo tiene.",
                        RowType.ELEGIR, audio, indiceOpcion(v.idiomaAudio, audio)
                    ),
                    ListRow(
                        "subtitulos", "Subtítulos",
                        "Si se activan solos al empezar una película o una serie.",
                        RowType.ELEGIR, subtitulos, indiceOpcion(v.subtitulos, subtitulos)
                    ),
                    ListRow(
                        "sonido_hdmi", "Sonido envolvente por HDMI",
                        "Automático: el Dolby y el DTS van tal cual si tu equipo los admite; si no, se decodifican.",
                        RowType.ELEGIR, sonido, if (!v.sonidoHdmi) 1 else 0
                    )
                )
            }
            1 -> {
                // Integer division drops the remainder, so a stored 2500 ms becomes 2 s before it
                // is matched against the options.
                val segundos = (v.cartelMs / 1000).toInt()
                // La duración guardada se añade a la lista aunque no sea una de las de serie.
                val opciones = (cartelSegundos + segundos).distinct().sorted().map { Option("$it s", it.toString()) }
                listOf(
                    ListRow(
                        "cartel", "Cuánto se ve el cartel al cambiar de canal",
                        "El nombre del canal y lo que echan, al cambiar de canal.",
                        RowType.ELEGIR, opciones, indiceOpcion(segundos.toString(), opciones)
                    )
                )
            }
            2 -> {
                // With the PIN off the cambiar_pin row is null and listOfNotNull drops it, so this
                // section has four rows when active and three when not; the single pin button
                // flips between "activar" and "desactivar", which onOption reads.
                val activo = v.pinActivo
                listOfNotNull(
                    ListRow(
                        "pin", "Proteger con PIN",
                        if (activo) "Activado: el contenido para adultos pide el PIN."
                        else "Sin PIN: al abrir el contenido para adultos se pide crear uno.",
                        RowType.ACCION,
                        listOf(Option(if (activo) "Desactivar" else "Activar", if (activo) "desactivar" else "activar"))
                    ),
                    ListRow(
                        "protege", "Qué protege",
                        "Cine y Series · Adulto, y la categoría de adultos del directo.",
                        RowType.INFO
                    ),
                    if (activo) ListRow(
                        "cambiar_pin", "Cambiar el PIN",
                        "Pide el PIN actual antes de poner uno nuevo.",
                        RowType.ACCION, listOf(Option("Cambiar", "cambiar"))
                    ) else null,
                    ListRow(
                        "olvide_pin", "¿Has olvidado el PIN?",
                        "Tendrás que desinstalar la app, volver a instalarla y activarla de nuevo. Se borrarán tu historial y tus ajustes en este dispositivo. Si tu dispositivo principal es otro, podrás activarlo con un código de vinculación desde él.",
                        RowType.INFO
                    )
                )
            }
            3 -> {
                val tamanos = listOf(Option("Normal", "normal"), Option("Grande", "grande"))
                listOf(
                    ListRow(
                        "tamano_texto", "Tamaño del texto",
                        "Grande: las letras pequeñas (horas, etiquetas, datos) se ven mejor desde el sofá.",
                        RowType.ELEGIR, tamanos, indiceOpcion(v.tamanoTexto, tamanos)
                    ),
                    filaInterruptor(
                        "historial", "Guardar lo que busco",
                        "Para repetir búsquedas recientes en el buscador.", v.guardarHistorial
                    ),
                    ListRow(
                        "borrar_historial", "Borrar las búsquedas",
                        "Quita todas las búsquedas guardadas.",
                        RowType.ACCION, listOf(Option("Borrar", "borrar"))
                    ),
                    filaInterruptor(
                        "tiempo", "El tiempo en el Inicio",
                        "La temperatura arriba, junto a la hora.", v.mostrarTiempo
                    ),
                    ListRow(
                        "ciudad", "Ciudad del tiempo",
                        if (v.ciudad.isBlank()) "La de tu perfil." else v.ciudad,
                        RowType.ACCION, listOf(Option("Cambiar", "cambiar"))
                    )
                )
            }
            4 -> {
                // One button per ImageCacheSize entry, each carrying its byte count as text so it
                // can be matched against cacheMaxBytes.toString(); only the UNLIMITED label shows
                // the top size, and only when that is above zero.
                val opciones = ImageCacheSize.entries.map { limite ->
                    val etiqueta = if (limite == ImageCacheSize.UNLIMITED) {
                        if (tope > 0L) "Máximo (${formatoTamano(tope)})" else "Máximo"
                    } else {
                        limite.label
                    }
                    Option(etiqueta, limite.bytes.toString())
                }
                // The description uses the configured limit when it is positive and falls back to
                // cacheTopeMaximo otherwise, for example a limit of 0 shows "En uso: … de" the top
                // size.
                val total = if (v.cacheMaxBytes > 0L) v.cacheMaxBytes else tope
                listOf(
                    ListRow(
                        "cache", "Caché de imágenes",
                        "En uso: ${formatoTamano(enUso)} de ${formatoTamano(total)}. Con más espacio el catálogo carga antes.",
                        RowType.ELEGIR, opciones, indiceOpcion(v.cacheMaxBytes.toString(), opciones)
                    ),
                    ListRow(
                        "borrar_cache", "Borrar la caché",
                        "Las carátulas se vuelven a descargar al navegar.",
                        RowType.ACCION, listOf(Option("Borrar", "borrar"))
                    )
                )
            }
            5 -> {
                // Values are minutes as text, matched against inactividadMin.toString(): a stored
                // 120 selects "2 horas".
                val opciones = listOf(Option("1 hora", "60"), Option("2 horas", "120"), Option("3 horas", "180"))
                listOf(
                    ListRow(
                        "inactividad", "Cerrar la app si nadie la usa",
                        "Tras ese tiempo sin tocar el mando, la app se cierra sola. No se cierra la sesión.",
                        RowType.ELEGIR, opciones, indiceOpcion(v.inactividadMin.toString(), opciones)
                    )
                )
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    // Index of the row that last held focus; it is saved across recreation, shared by all sections
    // and reset to 0 only when a tab switches the section.
    val filaIndex = rememberSaveable { mutableIntStateOf(0) }
    // One requester per tab, in the same order as SeccionAjustes.entries, so a section index
    // doubles as the tab index.
    val focosSecciones = remember { List(SeccionAjustes.entries.size) { FocusRequester() } }

    // Los FocusRequester de las opciones se conservan por "sección:fila:nº de opciones".
    val focosPorClave = remember { LinkedHashMap<String, List<FocusRequester>>() }
    // The map is never cleared, so a row keeps the same requester objects across recompositions; a
    // row whose option count changes gets a new key and a fresh list. It is an ArrayList because
    // activateItem takes that type.
    val focosOpciones = filas.mapTo(ArrayList(filas.size)) { fila ->
        val clave = seccion.name + ":" + fila.id + ":" + fila.options.size
        focosPorClave.getOrPut(clave) { List(fila.options.size) { FocusRequester() } }
    }

    // Mientras se devuelve el foco tras cerrar un diálogo, las pestañas no cambian de sección.
    val restaurandoFoco = remember { mutableStateOf(false) }
    // Records where focus last landed, as "apartado:N" for a tab or "fila:N" for a row;
    // closeDialog compares it with the spot it wants, and the empty string means not yet known.
    val zonaFoco = remember { mutableStateOf("") }
    // Null while no dialog is open; onOption sets it and closeDialog clears it.
    val dialogo = remember { mutableStateOf<SettingsPage?>(null) }
    // Runs closeDialog's focus retries; the coroutines are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    // Runs once on entry and focuses the tab of the saved section. The flag is raised so that this
    // programmatic focus does not run the section change of the tab's onFocused handler.
    LaunchedEffect(Unit) {
        // requestFocus throws when the tab is not yet attached, so it is wrapped in runCatching
        // and the screen then simply opens without focus on the tab.
        restaurandoFoco.value = true
        runCatching { focosSecciones[seccionIndex.intValue].requestFocus() }
        restaurandoFoco.value = false
    }

    // Every dialog gets this same callback for both dismissal and after confirming, and it hands
    // closeDialog this composition's rows and requesters.
    val cerrarDialogo: () -> Unit = {
        closeDialog(dialogo, scope, restaurandoFoco, zonaFoco, filas, focosOpciones, focosSecciones, filaIndex, seccionIndex)
    }

    // Children are stacked in a Box, so the dialog drawn at the end covers the tabs and the rows.
    Box(modifier = Modifier.fillMaxSize().background(BackgroundColor, RectangleShape)) {
        Text(
            text = "CONFIGURACIÓN",
            modifier = Modifier.padding(start = ScreenMarginHorizontal, top = ScreenMarginVertical),
            color = AccentColor,
            fontSize = 8.5.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 2.2.sp
        )

        // focusGroup keeps the tabs together for directional focus search.
        Column(
            modifier = Modifier
                .padding(start = ScreenMarginHorizontal, top = 70.dp)
                .width(170.dp)
                .focusGroup(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each tab reports focus through onFocused; PARENTAL is the only one drawn with the
            // lock icon.
            SeccionAjustes.entries.forEachIndexed { indice, s ->
                selectableTab(
                    text = s.titulo,
                    locked = s == SeccionAjustes.PARENTAL,
                    selected = indice == seccionIndex.intValue,
                    focusRequester = focosSecciones[indice],
                    onFocused = {
                        zonaFoco.value = "apartado:$indice"
                        if (!restaurandoFoco.value) {
                            // Simply focusing a tab switches the section, no OK needed; the row
                            // index is reset only when the section really changes, so refocusing
                            // the current tab keeps the row position.
                            if (seccionIndex.intValue != indice) {
                                seccionIndex.intValue = indice
                                filaIndex.intValue = 0
                            }
                        }
                    },
                    modifier = Modifier
                        .onPreviewKeyEvent { evento ->
                            if (evento.type == KeyEventType.KeyDown && evento.key == Key.DirectionRight) {
                                // Right goes back to the remembered row when it is actionable;
                                // otherwise findEnabledIndex starting at -1 returns the first
                                // actionable row counting from 0, or null when there is none.
                                val destino = if (filas.getOrNull(filaIndex.intValue)?.isActionable == true) {
                                    filaIndex.intValue
                                } else {
                                    findEnabledIndex(-1, filas, true)
                                }
                                if (destino != null) activateItem(filas, focosOpciones, filaIndex, destino)
                                // The event is consumed even when no row is found, so Right never
                                // falls through to the default focus search.
                                true
                            } else {
                                false
                            }
                        }
                        .focusProperties { if (indice == 0) up = FocusRequester.Cancel }
                )
            }
        }

        // Content column; it starts at 250dp to clear the 170dp tab column and scrolls when the
        // rows overflow.
        Column(
            modifier = Modifier
                .padding(start = 250.dp, top = 64.dp, end = ScreenMarginHorizontal, bottom = ScreenMarginVertical + 22.dp)
                .fillMaxWidth()
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = seccion.titulo,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = seccion.descripcion,
                color = SubtitleColor,
                fontSize = 10.5.sp
            )
            Spacer(modifier = Modifier.height(9.dp))

            // Each row records its index when one of its buttons gains focus. Clicks on pin,
            // cambiar_pin, borrar_historial, borrar_cache and ciudad open a dialog; every other
            // row id is handed to cambiarAjuste with the option value, so a new dialog-driven row
            // needs its own branch.
            filas.forEachIndexed { indice, fila ->
                settingRow(
                    row = fila,
                    focusRequesters = focosOpciones.getOrNull(indice) ?: emptyList(),
                    onFocused = {
                        setFocusedRow(filaIndex, indice)
                        zonaFoco.value = "fila:$indice"
                    },
                    onOption = { opcion ->
                        when (fila.id) {
                            "pin" -> dialogo.value = PinFlow(
                                if (opcion.value == "activar") PinMode.ACTIVAR else PinMode.DESACTIVAR
                            )
                            "cambiar_pin" -> dialogo.value = PinFlow(PinMode.CAMBIAR)
                            "borrar_historial" -> dialogo.value = DialogoBorrarHistorial
                            "borrar_cache" -> dialogo.value = DialogoBorrarCache
                            "ciudad" -> dialogo.value = DialogoCiudad
                            else -> configViewModel.cambiarAjuste(fila.id, opcion.value)
                        }
                    },
                    onKey = { opcion, evento ->
                        if (evento.type != KeyEventType.KeyDown) {
                            // Only KeyDown is handled; KeyUp and other types pass through
                            // unconsumed.
                            false
                        } else when (evento.key) {
                            Key.DirectionUp, Key.DirectionDown -> {
                                // Up and Down skip rows that are not actionable; at either end
                                // findEnabledIndex returns null and the key is still consumed, so
                                // focus stays put, for example Up on the first row.
                                val destino = findEnabledIndex(indice, filas, evento.key == Key.DirectionDown)
                                if (destino != null) activateItem(filas, focosOpciones, filaIndex, destino)
                                true
                            }
                            // Left on the first option leaves the row for the current section's
                            // tab; on any later option the key is not consumed and the default
                            // search moves to the option on the left.
                            Key.DirectionLeft -> if (opcion == 0) {
                                focosSecciones[seccionIndex.intValue].requestFocus()
                                true
                            } else {
                                false
                            }
                            else -> false
                        }
                    }
                )
            }
        }

        Text(
            text = "◀ APARTADOS   ·   OK ELEGIR   ·   SE GUARDA AL MOMENTO",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 250.dp, bottom = ScreenMarginVertical),
            color = MutedColor,
            fontSize = 7.5.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 0.9.sp
        )

        // The dialog is chosen by the value of `dialogo`; for PinFlow, DESACTIVAR passes the
        // current PIN to quitarPin and the other modes pass the new PIN to guardarPin.
        when (val actual = dialogo.value) {
            DialogoBorrarHistorial -> ConfirmDialog(
                "CONFIGURACIÓN · BUSCADOR",
                "¿Borrar las búsquedas?",
                "Se quitarán todas las búsquedas guardadas del buscador.",
                "Borrar",
                {
                    // The view model action runs before the dialog is closed, and the close
                    // callback then starts the focus hand-back.
                    configViewModel.borrarHistorial()
                    cerrarDialogo()
                },
                cerrarDialogo
            )
            DialogoBorrarCache -> {
                val usada = cacheUsada
                // The freed size is only mentioned when some cache is in use; at 0 bytes the
                // message skips it.
                val mensaje = if (usada > 0L) {
                    "Se liberarán " + formatoTamano(usada) +
                        ". Las carátulas y los fondos se volverán a descargar la próxima vez que los veas."
                } else {
                    "Las carátulas y los fondos se volverán a descargar la próxima vez que los veas."
                }
                ConfirmDialog(
                    "CONFIGURACIÓN · ALMACENAMIENTO",
                    "¿Borrar la caché de imágenes?",
                    mensaje,
                    "Borrar",
                    {
                        configViewModel.borrarCache()
                        cerrarDialogo()
                    },
                    cerrarDialogo
                )
            }
            // Picking a result stores it and queues a refresh with its name and coordinates; the
            // profile option queues one with all nulls, so the worker gets no override data.
            DialogoCiudad -> cityPicker(
                configViewModel = configViewModel,
                onElegir = { resultado ->
                    configViewModel.elegirCiudad(resultado)
                    enqueueWeatherWork(context, resultado.name, resultado.latitude, resultado.longitude)
                    cerrarDialogo()
                },
                onAutomatica = {
                    configViewModel.ciudadDelPerfil()
                    enqueueWeatherWork(context, null, null, null)
                    cerrarDialogo()
                },
                onCancelar = cerrarDialogo
            )
            is PinFlow -> pinDialog(
                modo = actual.flow,
                pinLockManager = configViewModel.controlParental,
                onConfirmed = { pin ->
                    if (actual.flow == PinMode.DESACTIVAR) configViewModel.quitarPin(pin) else configViewModel.guardarPin(pin)
                    cerrarDialogo()
                },
                onDismiss = cerrarDialogo
            )
            // No dialog open: nothing is drawn over the screen.
            null -> Unit
        }
    }
}

/**
 * Closes the open dialog and then moves focus back, once the dialog has left composition, to the
 * last row or, failing that, to the section's tab.
 */
fun closeDialog(
    dialogo: MutableState<SettingsPage?>,
    scope: CoroutineScope,
    restaurandoFoco: MutableState<Boolean>,
    zonaFoco: MutableState<String>,
    filas: List<ListRow>,
    focosOpciones: List<List<FocusRequester>>,
    focosSecciones: List<FocusRequester>,
    filaIndex: MutableIntState,
    seccionIndex: MutableIntState
) {
    dialogo.value = null
    // Stays true until the finally block, so tab focus events during the retries do not change
    // section or reset the row index.
    restaurandoFoco.value = true
    // Cleared so that the check below succeeds only after a fresh onFocused writes the spot
    // actually reached.
    zonaFoco.value = ""
    // Runs in the screen's scope; if the screen leaves composition the coroutine is cancelled and
    // the finally block still lowers the flag.
    scope.launch {
        try {
            // Se espera a que el diálogo salga de la composición antes de devolver el foco (dos fotogramas).
            withFrameNanos { }
            withFrameNanos { }
            // Up to 25 requests 40 ms apart, until the focus reports the place asked for ("fila:3",
            // or the section's tab when the row can't take it).
            repeat(25) {
                // The target is worked out again each round from the current row index and rows.
                val fila = filaIndex.intValue
                val enFila = filas.getOrNull(fila)?.isActionable == true
                // For example, with row 3 actionable the loop ends once zonaFoco reads "fila:3";
                // with section 2 and a non-actionable row it waits for "apartado:2".
                if (zonaFoco.value == (if (enFila) "fila:$fila" else "apartado:${seccionIndex.intValue}")) return@launch
                // requestFocus on a requester that is not attached throws: the next round asks again.
                runCatching {
                    // Focus goes to the row's button at selectedIndex, not to its first button,
                    // matching what activateItem does.
                    if (enFila) focosOpciones.getOrNull(fila)?.getOrNull(filas[fila].selectedIndex)?.requestFocus()
                    else focosSecciones[seccionIndex.intValue].requestFocus()
                }
                // At most 25 rounds 40 ms apart, about one second after the two frames; then the
                // coroutine gives up with focus wherever it is.
                delay(40L)
            }
        } finally {
            // Lowered on every exit, including an early return and cancellation.
            restaurandoFoco.value = false
        }
    }
}

/**
 * Overlay for choosing the weather city; the typed text is searched through the view model and up
 * to six results are listed as buttons.
 */
@Composable
fun cityPicker(
    configViewModel: ConfiguracionViewModel,
    onElegir: (GeocodeResult) -> Unit,
    onAutomatica: () -> Unit,
    onCancelar: () -> Unit
) {
    // Back cancels the picker through the same close callback as the Cancel button.
    BackHandler(enabled = true) { onCancelar() }
    val ciudades by configViewModel.ciudades.collectAsState()
    val buscando by configViewModel.buscandoCiudad.collectAsState()
    // The typed text is kept here only; each change is also sent to buscarCiudad, which drives the
    // ciudades and buscandoCiudad flows.
    val texto = remember { mutableStateOf("") }
    // Attached only to the first result button, so it is unattached whenever no results are shown.
    val focoPrimero = remember { FocusRequester() }
    val focoPerfil = remember { FocusRequester() }

    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.72f), RectangleShape),
        contentAlignment = Alignment.Center
    ) {
        // The exit rule cancels focus leaving the panel, which keeps remote navigation inside the
        // dialog.
        Column(
            modifier = Modifier
                .width(700.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0D1210), RectangleShape)
                .border(0.75.dp, AccentColor.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                .focusProperties { exit = { FocusRequester.Cancel } }
                .focusGroup()
                .padding(20.dp)
        ) {
            Text(
                text = "Ciudad del tiempo",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Escribe tu ciudad y elígela de la lista.",
                color = SubtitleColor,
                fontSize = 9.5.sp
            )
            Spacer(modifier = Modifier.height(10.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.White.copy(alpha = 0.05f), RectangleShape)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // Shows a muted placeholder while the text is empty.
                Text(
                    text = if (texto.value.isEmpty()) "Por ejemplo, Madrid" else texto.value,
                    color = if (texto.value.isEmpty()) MutedColor else Color.White,
                    fontSize = 12.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Down from the keyboard goes to the profile button; Right tries the first result,
                // and when none is shown its requester is unattached, requestFocus throws and
                // focus falls back to the profile button.
                TvKeyboard(
                    onTextChange = { nuevo ->
                        texto.value = nuevo
                        configViewModel.buscarCiudad(nuevo)
                    },
                    onExitDown = { focoPerfil.requestFocus() },
                    onExitRight = {
                        runCatching { focoPrimero.requestFocus() }
                            .onFailure { focoPerfil.requestFocus() }
                    }
                )
                Column(
                    modifier = Modifier.width(210.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // While searching only "Buscando…" is shown; the no-results text needs at
                    // least two non-space characters and an empty list, so "M" shows nothing.
                    if (buscando) {
                        Text(text = "Buscando…", color = SubtitleColor, fontSize = 9.5.sp)
                    } else if (texto.value.trim().length >= 2 && ciudades.isEmpty()) {
                        Text(text = "No hay ciudades con ese nombre", color = SubtitleColor, fontSize = 9.5.sp)
                    }
                    // At most six results; the label joins whichever of name, region and country
                    // are not null with " · ", so a missing region gives "name · country".
                    ciudades.take(6).forEachIndexed { indice, resultado ->
                        val etiqueta = listOfNotNull(resultado.name, resultado.region, resultado.country)
                            .joinToString(" · ")
                        dialogButton(
                            text = etiqueta,
                            focusRequester = if (indice == 0) focoPrimero else null,
                            onClick = { onElegir(resultado) },
                            width = 210
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(14.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel has no requester and is reached only by moving focus from the profile
                // button.
                dialogButton(text = "Usar la de mi perfil", focusRequester = focoPerfil, onClick = onAutomatica)
                dialogButton(text = "Cancelar", focusRequester = null, onClick = onCancelar)
            }
        }
    }
}

/**
 * Diálogo del PIN. Salvo al activar, primero se pide el PIN actual; después se
 * elige el nuevo y se repite para confirmarlo.
 */
@Composable
fun pinDialog(
    modo: PinMode,
    pinLockManager: PinLockManager,
    onConfirmed: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Step counter whose meaning depends on the mode: ACTIVAR uses 0 for the new PIN and 1 for the
    // repeat, while DESACTIVAR and CAMBIAR use 0 for the current PIN, 1 for the new one and 2 for
    // the repeat.
    val step = remember { mutableIntStateOf(0) }
    val primerPin = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // Bumped on a wrong current PIN, on moving to the repeat step and on a mismatch, and passed to
    // PinPad as its last argument.
    val reinicios = remember { mutableIntStateOf(0) }

    val pideActual = modo != PinMode.ACTIVAR
    // Step at which the new PIN is chosen; the repeat step always follows it at pasoNuevo + 1.
    val pasoNuevo = if (modo == PinMode.ACTIVAR) 0 else 1

    // Titles follow the same step rules as the submit handler below, so both must change together.
    val (titulo, subtitulo) = if (pideActual && step.intValue == 0) {
        "Tu PIN actual" to "Para seguir, escribe el PIN que tienes ahora"
    } else if (step.intValue == pasoNuevo) {
        "Elige un PIN" to "Cuatro cifras que recuerdes"
    } else {
        "Repite el PIN" to "Escríbelo otra vez para confirmar"
    }

    PinPad(
        titulo,
        subtitulo,
        { pin: String ->
            error.value = null
            when {
                // The check runs in a coroutine from scope.launch; a wrong PIN leaves the step at
                // 0 and shows the error, and a correct one in CAMBIAR mode moves on to step 1.
                pideActual && step.intValue == 0 -> scope.launch {
                    if (pinLockManager.verifyPin(pin)) {
                        // Removing the PIN needs only the current one.
                        if (modo == PinMode.DESACTIVAR) onConfirmed(pin) else step.intValue = 1
                    } else {
                        error.value = "PIN incorrecto"
                        reinicios.intValue++
                    }
                }
                // Stores the first entry and moves to the repeat step; ACTIVAR reaches this branch
                // at step 0 because it never asks for the current PIN.
                step.intValue == pasoNuevo -> {
                    primerPin.value = pin
                    step.intValue = pasoNuevo + 1
                    reinicios.intValue++
                }
                // Only a repeat equal to the first entry confirms, for example "1234" twice in
                // CAMBIAR mode calls onConfirmed("1234").
                pin == primerPin.value -> onConfirmed(pin)
                else -> {
                    // A mismatch goes back to choosing the new PIN and does not ask for the
                    // current one again.
                    error.value = "Los PIN no coinciden"
                    primerPin.value = ""
                    step.intValue = pasoNuevo
                    reinicios.intValue++
                }
            }
        },
        onDismiss,
        error.value,
        reinicios.intValue
    )
}

/**
 * One settings row: title and description on the left and, except for INFO rows, one choiceButton
 * per option, followed by a thin separator.
 */
@Composable
fun settingRow(
    row: ListRow,
    focusRequesters: List<FocusRequester>,
    onFocused: () -> Unit,
    onOption: (Option) -> Unit,
    onKey: (Int, KeyEvent) -> Boolean
) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(
                    text = row.title,
                    color = Color.White,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = row.description,
                    color = SubtitleColor,
                    fontSize = 9.5.sp,
                    lineHeight = 13.sp
                )
            }
            // INFO rows draw no buttons, so they hold no focusable target.
            if (row.type != RowType.INFO) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    row.options.forEachIndexed { indice, opcion ->
                        val foco = focusRequesters.getOrNull(indice)
                        // An option without a matching requester is skipped rather than drawn
                        // without focus; the caller sizes each list to options.size, so normally
                        // all are drawn.
                        if (foco != null) {
                            choiceButton(
                                text = opcion.label,
                                selected = row.type == RowType.ELEGIR && indice == row.selectedIndex,
                                isAction = row.type == RowType.ACCION,
                                focusRequester = foco,
                                onFocused = onFocused,
                                onClick = { onOption(opcion) },
                                modifier = Modifier
                                    .onPreviewKeyEvent { onKey(indice, it) }
                                    .focusProperties {
                                        // Right on the last option is cancelled so focus cannot
                                        // slide into the next row's area.
                                        if (indice == row.options.lastIndex) right = FocusRequester.Cancel
                                    }
                            )
                        }
                    }
                }
            }
        }
        // Hairline separator under each row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(Color.White.copy(alpha = 0.07f), RectangleShape)
        )
    }
}

/**
 * Section tab styled by focus and selection; both gaining focus and a click call onFocused, which
 * is where the section switch happens.
 */
@Composable
fun selectableTab(
    text: String,
    locked: Boolean,
    selected: Boolean,
    focusRequester: FocusRequester,
    onFocused: () -> Unit,
    modifier: Modifier
) {
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(15.dp)
    // Focus takes priority over selection for both the background and the border.
    val fondo = if (focused.value) {
        AccentColor.copy(alpha = 0.18f)
    } else if (selected) {
        AccentColor.copy(alpha = 0.1f)
    } else {
        Color.Transparent
    }
    val borde = if (focused.value) {
        AccentColor
    } else if (selected) {
        AccentColor.copy(alpha = 0.5f)
    } else {
        Color.Transparent
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(30.dp)
            .clip(shape)
            .background(fondo, shape)
            .border(if (focused.value) 1.5.dp else 0.75.dp, borde, shape)
            .focusRequester(focusRequester)
            .onFocusChanged {
                focused.value = it.isFocused
                // Called only on gaining focus, not on losing it.
                if (it.isFocused) onFocused()
            }
            .clickable { onFocused() }
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = if (!focused.value && !selected) TextColor else Color(0xFFE4FFF0),
            fontSize = 11.5.sp,
            fontWeight = if (!focused.value && !selected) FontWeight.Normal else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The lock icon is decorative and has no content description.
        if (locked) {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = MutedColor
            )
        }
    }
}

/**
 * Option button with four looks depending on selected and focused; isAction only changes the idle
 * background.
 */
@Composable
fun choiceButton(
    text: String,
    selected: Boolean,
    isAction: Boolean,
    focusRequester: FocusRequester,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier
) {
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(13.5.dp)
    // The selected and focused case is checked first and gets the solid accent, paired with the
    // dark text chosen below; selection is checked before focus, so a focused button that is not
    // selected gets only a tint.
    val fondo = if (selected && focused.value) {
        AccentColor
    } else if (selected) {
        AccentColor.copy(alpha = 0.16f)
    } else if (focused.value) {
        AccentColor.copy(alpha = 0.14f)
    } else if (isAction) {
        Color.White.copy(alpha = 0.06f)
    } else {
        Color.White.copy(alpha = 0.04f)
    }
    val borde = if (focused.value) {
        AccentColor
    } else if (selected) {
        AccentColor.copy(alpha = 0.5f)
    } else {
        Color.White.copy(alpha = 0.1f)
    }
    val colorTexto = if (selected && focused.value) {
        Color(0xFF07120C)
    } else if (selected) {
        Color(0xFFE4FFF0)
    } else if (focused.value) {
        Color.White
    } else {
        TextColor
    }
    Box(
        modifier = modifier
            .height(27.dp)
            .clip(shape)
            .background(fondo, shape)
            .border(if (focused.value) 1.5.dp else 0.75.dp, borde, shape)
            .focusRequester(focusRequester)
            .onFocusChanged {
                focused.value = it.isFocused
                // Gaining focus reports back through onFocused, which in settingRow's caller
                // stores the row index.
                if (it.isFocused) onFocused()
            }
            .clickable { onClick() }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = colorTexto,
            fontSize = 10.5.sp,
            fontWeight = if (!selected && !focused.value) FontWeight.Normal else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Moves focus to row `index` only when it exists and is actionable: it stores the index, then
 * focuses that row's button at selectedIndex; otherwise nothing changes.
 */
fun activateItem(items: List<ListRow>, focus: ArrayList<List<FocusRequester>>, rowIndex: MutableIntState, index: Int) {
    val item = items.getOrNull(index)
    if (item != null && item.isActionable) {
        rowIndex.intValue = index
        val options = focus.getOrNull(index)
        if (options != null) {
            options.getOrNull(item.selectedIndex)?.requestFocus()
        }
    }
}

/**
 * Scans from the neighbor of start in the given direction and returns the first actionable index,
 * or null past either end; start itself is never returned, so -1 going forward begins at 0.
 */
fun findEnabledIndex(start: Int, items: List<ListRow>, forward: Boolean): Int? {
    val step = if (forward) 1 else -1
    var i = start + step
    while (i in items.indices) {
        if (items[i].isActionable) return i
        i += step
    }
    return null
}

/**
 * Stores the focused row's index, which Right from a tab and closeDialog both read.
 */
fun setFocusedRow(rowIndex: MutableIntState, index: Int) {
    rowIndex.intValue = index
}

/**
 * Queues a one-off WeatherRefreshWorker that waits for a connected network; the unique name with
 * REPLACE lets the newest request take the place of a pending one.
 */
fun enqueueWeatherWork(
    context: Context,
    cityOverride: String?,
    latitud: Double?,
    longitud: Double?
) {
    val request = OneTimeWorkRequestBuilder<WeatherRefreshWorker>()
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())

    val inputData = buildList<Pair<String, Any>> {
        // A blank name is treated as absent, and a given name is trimmed.
        if (!cityOverride.isNullOrBlank()) add("city_override" to cityOverride.trim())
        // Coordinates are sent only as a pair; one null drops both.
        if (latitud != null && longitud != null) {
            add("lat_override" to latitud)
            add("lon_override" to longitud)
        }
    }
    // With no overrides the request keeps its default, empty input data.
    if (inputData.isNotEmpty()) {
        request.setInputData(workDataOf(*inputData.toTypedArray()))
    }

    // Any exception from getInstance or enqueueing is caught and dropped, so the caller gets no
    // signal on failure.
    runCatching {
        WorkManager.getInstance(context)
            .enqueueUniqueWork("weather_now", ExistingWorkPolicy.REPLACE, request.build())
    }
}
