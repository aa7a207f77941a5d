/*
 * Builds the home screen: HomeRoute collects view-model state, derives the visible sections,
 * quick-access labels and today's picks, and owns the focus, scroll and dialog state that it
 * passes to HomeScreenContent. HomeScreenContent draws the sections in one column that an animated
 * offset moves up, and gives each section a modifier from rowFocusModifier, which wires moves, OK,
 * menu, focus and saved positions. focusedIndexOf, itemCountOf and focusKeyFor share one
 * per-section mapping, so a row's item is found again by key, else by index. Overlays are drawn
 * after the content and return focus through closeAndRestoreFocus or a similar fallback.
 */
package app.home.state

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.schedule.elementCarousel as ContentRow
import app.home.components.ContinueWatchingCard
import app.schedule.posterWithGradient as FeaturedBackdrop
import app.schedule.actionsPanel as FeaturedHero
import app.home.components.HomeColors
import app.schedule.ScreenBackground
import app.schedule.StatusGreen
import app.schedule.clockHeader as HomeHeader
import app.schedule.NotificationItem as HomeMessage
import app.schedule.ActivationStatus as HomeSection
import app.home.components.LiveChannelCard
import app.schedule.noticeDetail as MessageDialog
import app.schedule.noticeItem as MessageStrip
import app.home.components.MovieCard
import app.home.components.NewReleasesDialog
import app.schedule.infoDialog as OnboardingOverlay
import app.schedule.Access as QuickAccess
import app.schedule.optionList as QuickAccessRow
import app.home.components.RecentProgramCard
import app.schedule.rowHeader as SectionHeader
import app.home.components.SeriesCard
import app.home.components.TodayPick
import app.schedule.featureTile as TodayPickCard
import app.home.components.encodeSavedPositions
import app.home.components.featuredActionCount
import app.schedule.filaNavegable
import app.schedule.DateFormats.formatDateTime as formatClock
import app.schedule.DateFormats.formatExpiry
import app.schedule.ScheduleUtils.parseSectionPairs as parseSavedPositions
import app.menu.SideMenu
import app.onboarding.OnboardingPolicy
import app.onboarding.OnboardingStore
import membership.renewal.ReminderState as RenewalNotice
import app.log.RenewalScreen as RenewalNoticeDialog
import servicio.ServiceContent
import app.home.state.SeguirViendoItem as ContinueWatchingEntry
import app.home.state.JustStartedItem as RecentProgram
import ui.cerrarApp
import app.ui4.Medidas
import app.ui4.MarcaActual
import app.ui4.ConfirmDialog
import app.ui4.OpcionRapida
import app.ui4.RequestCounters
import app.ui.FocusAnchor
import app.ui4.infoMessage as LoadingScreen
import app.ui.NoticeCard
import app.ui4.ChipModel as NoticeStyle
import app.ui.StatusActions
import app.ui.StatusPanel
import app.ui.PanelTone as StatusTone
import app.ui.UnavailableDialog
import app.ui4.puedeEnviarAviso as rememberCanReportIncident
import ui.rememberEnviarIncidencia as rememberIncidentReporter
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.accountinfo.TextosDeCuenta
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import com.dorvivik.core.network.weather.WeatherSnapshot
import com.dorvivik.feature.home.HomeViewModel
import com.dorvivik.feature.home.NotificationCenterViewModel
import app.boot.AppContextHolder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui4.ColorUtils

/**
 * Entry point of the home destination. Ids are passed to the callbacks unchanged:
 * onNavigateToDetail gets a type string and an id, onNavigateToEpg gets a stream id, and
 * onNavigateToCatalog gets the quick-access index 0, 1 or 2. The nullable callbacks are handed
 * down as they are, so a null onStartUpdate makes OK on the update header do nothing. isActive is
 * one of the keys of the initial-focus effect, and its negation goes into that effect's block.
 */
@Composable
fun HomeRoute(
    onNavigateToPlayer: (String, Int, Int) -> Unit,
    onNavigateToCatalog: (Int) -> Unit,
    onNavigateToDetail: (String, Int) -> Unit,
    onNavigateToEpg: (Int) -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToSettings: (() -> Unit)?,
    onNavigateToSearch: (() -> Unit)?,
    onNavigateToFavorites: (() -> Unit)?,
    onNavigateToAccount: (() -> Unit)?,
    onNavigateToNews: (() -> Unit)?,
    updateVersion: String?,
    onStartUpdate: (() -> Unit)?,
    isActive: Boolean,
    homeViewModel: HomeViewModel = hiltViewModel(),
    notificationCenterViewModel: NotificationCenterViewModel = hiltViewModel(),
) {
    // The reporter is created once here and handed down to every reportError call, both for the
    // service card and for the load-error panel.
    val reportIncident = rememberIncidentReporter()
    val uiState = homeViewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The version is read once for the lifetime of this composition. If the package lookup throws,
    // runCatching turns that into null, and null is what SideMenu receives as the version name.
    val versionName = remember {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull()
    }
    val messages = notificationCenterViewModel.mensajes.collectAsState()
    val importantToOpen = notificationCenterViewModel.importantePorAbrir.collectAsState()
    // Until their flows emit, weather starts as null and the enabled flag as true, so the header
    // is told that weather is on before the real setting arrives.
    val weather = homeViewModel.weatherSnapshot.collectAsState(null)
    val weatherEnabled = homeViewModel.weatherEnabledFlow.collectAsState(true)
    val serviceText = homeViewModel.textoDelServicio.collectAsState()
    // Passed down as HomeScreenContent's context, where the exit confirmation casts it to Activity
    // in order to finish it.
    val screenContext = LocalContext.current
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps this flag across recreation. The first ON_RESUME after the screen
    // enters composition only sets it, and each later resume reloads through alVolver(false) and
    // refreshes the messages. Opening a continue-watching entry sets it back to false, so the
    // resume that follows that navigation skips the reload.
    val resumed = rememberSaveable { mutableStateOf(false) }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (resumed.value) {
            homeViewModel.alVolver(false)
            notificationCenterViewModel.refrescar()
        }
        resumed.value = true
    }
    // Two clocks that the loop below ticks together. now feeds the formatted header clock.
    // nowSeconds holds whole epoch seconds, with milliseconds divided down, for example 3_999 ms
    // becomes 3, and it feeds the live and recently-started cards.
    val now = remember { mutableStateOf(LocalDateTime.now()) }
    val nowSeconds = remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // Keeps the header clock and the live progress bars up to date.
    LaunchedEffect(Unit) {
        // The delay comes first, so the first update happens one second after entry. The loop has
        // no exit of its own: it ends only when the effect leaves composition and its coroutine is
        // cancelled while suspended in delay.
        while (true) {
            delay(1_000)
            now.value = LocalDateTime.now()
            nowSeconds.longValue = System.currentTimeMillis() / 1000
        }
    }
    val exitDialogVisible = remember { mutableStateOf(false) }
    // The live row shows at most the first 15 channels. With 40 channels in the state, only
    // indexes 0..14 can be reached, and every count, key and OK lookup below uses this trimmed
    // list.
    val channels = uiState.value.liveChannels.take(15)
    val recentlyStarted = uiState.value.justStartedItems
    val continueWatching = uiState.value.seguirViendo
    val recommendedMovies = uiState.value.recommendedMovies
    val recommendedSeries = uiState.value.recommendedSeries
    val shortMovie = uiState.value.paraHoyFlash
    // The subtitle depends on the duration. A value of 95 gives the text ending in ", 95 min",
    // while 0 or any negative value falls back to the fixed evening text.
    val shortMoviePick = if (shortMovie != null) {
        TodayPick(
            shortMovie,
            "FLASH CINE",
            if (shortMovie.durationMinutes > 0) {
                "Una pel\u00edcula corta, " + shortMovie.durationMinutes + " min"
            } else {
                "Una pel\u00edcula corta, para esta noche"
            },
        )
    } else {
        null
    }
    val documentary = uiState.value.paraHoyDocumental
    val documentaryPick = if (documentary != null) {
        TodayPick(documentary, "UN DOCUMENTAL", "Algo para aprender algo nuevo")
    } else {
        null
    }
    val surprise = uiState.value.paraHoySerie
    val surprisePick = if (surprise != null) {
        TodayPick(surprise, "SORPR\u00c9NDEME", "De lo \u00faltimo que ha llegado")
    } else {
        null
    }
    val tvShow = uiState.value.paraHoyProgramaTv
    // The order is fixed as short movie, documentary, surprise, then TV programme, and missing
    // picks are dropped. With only the documentary and the TV programme present, the row has two
    // cards at indexes 0 and 1, and OK on index 1 opens the TV programme.
    val todayPicks = arrayOf(
        shortMoviePick,
        documentaryPick,
        surprisePick,
        if (tvShow != null) TodayPick(tvShow, "PROGRAMAS DE TV", "Para ver sin pensar") else null,
    ).filterNotNullTo(ArrayList())
    val channelCount = uiState.value.cuantosCanales
    // Counts are grouped with Locale.US commas and then each comma is swapped for a dot, so 12345
    // becomes "12.345 CANALES". A null count leaves the label null. The same scheme is used for
    // movies and series below.
    val channelsLabel = if (channelCount != null) {
        String.format(Locale.US, "%,d", channelCount.toInt()).replace(',', '.') + " CANALES"
    } else {
        null
    }
    val liveAccess = QuickAccess("TV en directo", channelsLabel, true)
    val movieCount = uiState.value.cuantasPeliculas
    val moviesLabel = if (movieCount != null) {
        String.format(Locale.US, "%,d", movieCount.toInt()).replace(',', '.') + " PEL\u00cdCULAS"
    } else {
        null
    }
    val moviesAccess = QuickAccess("Cine", moviesLabel, false)
    val seriesCount = uiState.value.cuantasSeries
    val seriesLabel = if (seriesCount != null) {
        String.format(Locale.US, "%,d", seriesCount.toInt()).replace(',', '.') + " SERIES"
    } else {
        null
    }
    // The list order is the index that OK passes to onNavigateToCatalog: 0 for live TV, 1 for
    // movies, 2 for series. itemCountOf fixes this row's count at 3 to match.
    val quickAccess = listOf(liveAccess, moviesAccess, QuickAccess("Series", seriesLabel, false))
    // Lists the focusable sections from top to bottom. An up or down move adds its direction to a
    // section's index in this list, so the order has to follow the drawn order. ACCESOS is always
    // added; every other section is added only when it has content. For example, with no update
    // version, no messages and no featured item, ACCESOS is first.
    val visibleSections = buildList {
        if (updateVersion != null) {
            add(HomeSection.ACTUALIZACION)
        }
        if (messages.value.isNotEmpty()) {
            add(HomeSection.FRANJA)
        }
        if (uiState.value.portada != null) {
            add(HomeSection.PORTADA)
        }
        add(HomeSection.ACCESOS)
        if (channels.isNotEmpty()) {
            add(HomeSection.EN_DIRECTO)
        }
        if (recentlyStarted.isNotEmpty()) {
            add(HomeSection.EMPEZO)
        }
        if (continueWatching.isNotEmpty()) {
            add(HomeSection.SEGUIR)
        }
        if (recommendedMovies.isNotEmpty()) {
            add(HomeSection.REC_CINE)
        }
        if (recommendedSeries.isNotEmpty()) {
            add(HomeSection.REC_SERIES)
        }
        if (todayPicks.isNotEmpty()) {
            add(HomeSection.PARA_HOY)
        }
    }
    // One anchor per enum value, created once. Sections that are not visible get one too, so
    // getValue never fails for any section.
    val focusAnchors = remember { HomeSection.values().associateWith { FocusAnchor() } }
    // The serialized form of the per-section index and key maps. It is the only copy that survives
    // recreation; the two maps below are rebuilt from it once, when they are first remembered.
    val savedPositions = rememberSaveable { mutableStateOf("") }
    // Row index per section, restored from the saved "index|key" entries.
    val savedIndexes = remember {
        val indexes = mutableStateMapOf<HomeSection, Int>()
        // An entry whose index part is not an integer is dropped from this map, though its key can
        // still be restored into the key map below.
        val restored = parseSavedPositions(savedPositions.value).mapNotNull { (section, value) ->
            val index = value.substringBefore('|').toIntOrNull()
            if (index != null) section to index else null
        }
        indexes.putAll(restored.toMap())
        indexes
    }
    // Item key per section, restored from the saved "index|key" entries.
    val savedKeys = remember {
        val keys = mutableStateMapOf<HomeSection, String>()
        val restored = parseSavedPositions(savedPositions.value).mapNotNull { (section, value) ->
            var key: String? = value.substringAfter('|', "")
            if (key!!.isBlank()) {
                key = null
            }
            if (key != null) section to key else null
        }
        keys.putAll(restored.toMap())
        keys
    }
    // The name of the most recently focused section, saved across recreation. It is the fallback
    // target whenever focus must return and no section object is at hand.
    val lastSectionName = rememberSaveable { mutableStateOf("") }
    val focusedSection = remember { mutableStateOf<HomeSection?>(null) }
    // Captured when Back opens the exit dialog, so cancelling can return focus to exactly that
    // section.
    val sectionBeforeBack = remember { mutableStateOf<HomeSection?>(null) }
    // Enabled only while the exit dialog is hidden, so this handler does not catch a Back press
    // while the dialog is open. Overlays that register their own BackHandler later in composition
    // take the press first while they are shown.
    BackHandler(!exitDialogVisible.value) {
        sectionBeforeBack.value = focusedSection.value
        exitDialogVisible.value = true
    }
    val menuOpen = rememberSaveable { mutableStateOf(false) }
    val menuSelection = rememberSaveable { mutableStateOf("") }
    val sectionBeforeMenu = rememberSaveable { mutableStateOf("") }
    // The target is saved across recreation, and the Animatable starts at it, so a restored screen
    // opens already scrolled. The third argument, 0.01, is the visibility threshold at which the
    // animation counts as settled.
    val scrollTarget = rememberSaveable { mutableIntStateOf(0) }
    val scrollAnimation = remember {
        Animatable(scrollTarget.intValue.toFloat(), Float.VectorConverter, 0.01f)
    }
    // Read on every animation frame and truncated to whole pixels, so 123.8 becomes 123. It both
    // shifts the content column and is passed to the backdrop.
    val scrollOffset = scrollAnimation.value.toInt()
    // The y position of each section in pixels, filled by onGloballyPositioned in
    // rowFocusModifier. A section that has never been laid out has no entry.
    val sectionPositions = remember { mutableStateMapOf<HomeSection, Int>() }
    // A copy of the saved name taken at first composition. Later focus changes do not alter it,
    // which lets onFocus tell when the restored section has actually received focus.
    val initialSectionName = remember { lastSectionName.value }
    val initialFocusDone = remember { mutableStateOf(false) }
    val focused = focusedSection.value
    // Null when no section is focused or the focused section has not been placed yet; the effect
    // below then returns at once.
    val focusedPosition = if (focused != null) sectionPositions[focused] else null
    // Scrolls the content so that the focused section sits at the top.
    LaunchedEffect(focusedPosition) {
        val position = focusedPosition ?: return@LaunchedEffect
        scrollTarget.intValue = position
        // Before the initial focus has landed, snapping avoids an animated scroll from 0 down to
        // the restored section; after that, every move animates. The effect is keyed on the
        // position, so a new position cancels an animation in progress and starts the next one.
        if (initialFocusDone.value) {
            scrollAnimation.animateTo(position.toFloat())
        } else {
            scrollAnimation.snapTo(position.toFloat())
        }
    }
    // Gives the initial focus once the content is ready: the saved section, else the live row (Sections.pickPrimary).
    LaunchedEffect(
        uiState.value.loading,
        channels.isNotEmpty(),
        menuOpen.value,
        uiState.value.vpnConnected,
        isActive,
        block = ChannelSwitchLambda(
            !isActive, visibleSections, savedIndexes, uiState, menuOpen, initialFocusDone, lastSectionName,
            focusAnchors, focusedSection,
        ),
    )
    // A non-null value means the matching dialog is shown. Both states are cleared through
    // closeAndRestoreFocus.
    val openedMessage = remember { mutableStateOf<HomeMessage?>(null) }
    val unavailableEntry = remember { mutableStateOf<ContinueWatchingEntry?>(null) }
    // The index of the message shown while the strip is not focused. Both the rotation below and
    // the strip's own position callback write it.
    val messageIndex = remember { mutableIntStateOf(0) }
    val messageCount = messages.value.size
    val stripFocused = if (focusedSection.value == HomeSection.FRANJA) true else false
    // Rotates the message strip while it is not focused.
    LaunchedEffect(messageCount, stripFocused) {
        if (stripFocused) {
            return@LaunchedEffect
        }
        while (true) {
            delay(8_000)
            val count = messages.value.size
            // The size is read on each tick because the list can change while the loop runs. With
            // 3 messages the index goes 0, 1, 2, 0; with one or none it stays where it is.
            if (count > 1) {
                messageIndex.intValue = (messageIndex.intValue + 1) % count
            }
        }
    }
    val important = importantToOpen.value
    val loading = uiState.value.loading
    // Waits for loading to end before opening an important message. The effect reruns when either
    // key changes, so a message that arrives during loading opens as soon as loading ends. It only
    // sets openedMessage; the dialog's own effect then reports the message as opened.
    LaunchedEffect(important, loading) {
        val message = importantToOpen.value ?: return@LaunchedEffect
        if (!uiState.value.loading) {
            openedMessage.value = message
        }
    }
    // Resets LocalTextStyle to the plain default, so text drawn inside the screen does not take on
    // a style that an enclosing Material theme provides.
    CompositionLocalProvider(LocalTextStyle provides TextStyle.Default) {
        HomeScreenContent(
            visibleSections, scrollOffset, scope, lastSectionName, focusAnchors, homeViewModel,
            onNavigateToNews, screenContext, menuOpen, sectionBeforeMenu, onNavigateToFavorites,
            onNavigateToSettings, onNavigateToAccount, onNavigateToProfile, menuSelection, versionName,
            uiState, updateVersion, now, weather, weatherEnabled, focusedSection, channels, recentlyStarted,
            continueWatching, recommendedMovies, recommendedSeries, todayPicks, savedPositions, onStartUpdate,
            messages, notificationCenterViewModel, resumed, onNavigateToDetail, onNavigateToEpg,
            onNavigateToCatalog, scrollTarget, scrollAnimation, savedKeys, savedIndexes, sectionPositions,
            openedMessage, unavailableEntry, initialSectionName, initialFocusDone, serviceText, reportIncident,
            quickAccess, messageIndex, nowSeconds, exitDialogVisible, sectionBeforeBack,
            onNavigateToSearch = onNavigateToSearch,
        )
    }
}

/**
 * Builds the focus and key modifier for one section and records where that section is laid out.
 * The default arguments compute the current focused index, and a position callback that stores the
 * index and key and re-encodes savedPositions; the message strip passes its own values for both.
 * Layout position is recorded through onGloballyPositioned, and everything else goes to
 * filaNavegable as callbacks and counts.
 */
@Composable
fun rowFocusModifier(
    channels: List<UpstreamLiveStream>,
    recentlyStarted: List<RecentProgram>,
    continueWatching: List<ContinueWatchingEntry>,
    recommendedMovies: List<VodCacheEntity>,
    recommendedSeries: List<SeriesCacheEntity>,
    todayPicks: ArrayList<TodayPick>,
    savedPositions: MutableState<String>,
    focusAnchors: Map<HomeSection, FocusAnchor>,
    sectionBeforeMenu: MutableState<String>,
    lastSectionName: MutableState<String>,
    menuOpen: MutableState<Boolean>,
    visibleSections: List<HomeSection>,
    onStartUpdate: (() -> Unit)?,
    messages: State<List<HomeMessage>>,
    notificationCenterViewModel: NotificationCenterViewModel,
    uiState: State<HomeUiState>,
    resumed: MutableState<Boolean>,
    onNavigateToDetail: (String, Int) -> Unit,
    homeViewModel: HomeViewModel,
    onNavigateToEpg: (Int) -> Unit,
    onNavigateToCatalog: (Int) -> Unit,
    scope: CoroutineScope,
    scrollTarget: MutableIntState,
    scrollAnimation: Animatable<Float, AnimationVector1D>,
    savedKeys: SnapshotStateMap<HomeSection, String>,
    savedIndexes: SnapshotStateMap<HomeSection, Int>,
    updateVersion: String?,
    sectionPositions: SnapshotStateMap<HomeSection, Int>,
    focusedSection: MutableState<HomeSection?>,
    openedMessage: MutableState<HomeMessage?>,
    unavailableEntry: MutableState<ContinueWatchingEntry?>,
    initialSectionName: String,
    initialFocusDone: MutableState<Boolean>,
    section: HomeSection,
    focusedIndex: Int = focusedIndexOf(
        savedKeys, savedIndexes, updateVersion, channels, recentlyStarted, continueWatching,
        recommendedMovies, recommendedSeries, todayPicks, messages, section,
    ),
    onPosition: (Int) -> Unit = remember(
        channels, recentlyStarted, continueWatching, recommendedMovies, recommendedSeries, todayPicks,
        savedPositions,
    ) {
        { index: Int ->
            savedIndexes[section] = index
            // The index is stored before the key is looked up. When the index has no key, as in
            // PORTADA or ACCESOS, the old key is removed, so a stale key cannot override the new
            // index in focusedIndexOf.
            val key = focusKeyFor(
                channels, recentlyStarted, continueWatching, recommendedMovies, recommendedSeries, todayPicks,
                section, index,
            )
            if (key != null) {
                savedKeys[section] = key
            } else {
                savedKeys.remove(section)
            }
            // Both maps are re-encoded after every move, so the saveable string always holds the
            // latest positions.
            savedPositions.value = encodeSavedPositions(savedIndexes, savedKeys)
        }
    },
): Modifier {
    // remember has no keys, so the lambda keeps the section it captured first. For sections laid
    // out directly in the scrolled column, this y is measured inside that column, so it does not
    // change as the column is offset and can serve directly as a scroll target.
    val onPlaced: (LayoutCoordinates) -> Unit = remember {
        { coordinates: LayoutCoordinates ->
            sectionPositions[section] = coordinates.positionInParent().y.toInt()
        }
    }
    val positioned = Modifier.onGloballyPositioned(onPlaced)
    val anchor = focusAnchors.getValue(section)
    // The same count bounds the index passed to filaNavegable and the index that focusedIndexOf
    // returns.
    val itemCount = itemCountOf(
        updateVersion, channels, recentlyStarted, continueWatching, recommendedMovies, recommendedSeries,
        todayPicks, messages, section,
    )
    // Records the focused section, else the last one by name, so that closing the menu can send
    // focus back there.
    val onMenu: () -> Unit = remember(sectionBeforeMenu, lastSectionName, menuOpen) {
        {
            sectionBeforeMenu.value = focusedSection.value?.name ?: lastSectionName.value
            menuOpen.value = true
        }
    }
    // Adds the direction to this section's index in visibleSections and requests focus on that
    // neighbour. At either end getOrNull yields null; for example, -1 from the first section asks
    // for index -1. In that case no request is made and the lambda returns false.
    val onVertical: (Int) -> Boolean = remember(visibleSections, focusAnchors) {
        { direction: Int ->
            val target = visibleSections.getOrNull(visibleSections.indexOf(section) + direction)
            if (target != null) {
                focusAnchors.getValue(target).requestFocus()
            }
            target != null
        }
    }
    // Maps the focused index to one action per section. Out-of-range indexes are passed through
    // getOrNull, so an OK on a list that has shrunk does nothing instead of throwing.
    val onOk: (Int) -> Unit = remember(
        onStartUpdate, messages, notificationCenterViewModel, openedMessage, uiState, onNavigateToDetail,
        homeViewModel, onNavigateToEpg, onNavigateToCatalog, channels, recentlyStarted, continueWatching,
        recommendedMovies, recommendedSeries, todayPicks,
    ) {
        { index: Int ->
            when (section) {
                HomeSection.ACTUALIZACION -> onStartUpdate?.invoke()
                HomeSection.FRANJA -> {
                    // The message is marked as understood before it is placed in the dialog state.
                    val message = messages.value.getOrNull(index)
                    if (message != null) {
                        notificationCenterViewModel.entendido(message)
                        openedMessage.value = message
                    }
                }
                // 0 «Ver ficha», 1 «Cambiar», 2 «Mejor una serie» / «Mejor una película».
                HomeSection.PORTADA -> when (index) {
                    // Any index other than 0 or 1 toggles the featured type.
                    0 -> {
                        val featured = uiState.value.portada
                        if (featured != null) {
                            onNavigateToDetail(featured.type, featured.id)
                        }
                    }
                    1 -> homeViewModel.cambiarPortada()
                    else -> homeViewModel.alternarTipoDePortada()
                }
                // The quick-access index goes to the catalog unchanged, in the order of the
                // quickAccess list.
                HomeSection.ACCESOS -> onNavigateToCatalog(index)
                HomeSection.EN_DIRECTO -> {
                    val streamId = channels.getOrNull(index)?.streamId
                    if (streamId != null) {
                        onNavigateToEpg(streamId)
                    }
                }
                HomeSection.EMPEZO -> {
                    val program = recentlyStarted.getOrNull(index)
                    if (program != null) {
                        onNavigateToEpg(program.streamId)
                    }
                }
                HomeSection.SEGUIR -> {
                    val entry = continueWatching.getOrNull(index)
                    if (entry != null) {
                        // An entry flagged noDisponible opens the unavailable dialog instead of
                        // navigating. On the normal path, resumed is cleared first, so the return
                        // from the detail screen does not trigger a reload.
                        if (!entry.noDisponible) {
                            resumed.value = false
                            onNavigateToDetail(entry.tipo, entry.id)
                        } else {
                            unavailableEntry.value = entry
                        }
                    }
                }
                HomeSection.REC_CINE -> {
                    val movie = recommendedMovies.getOrNull(index)
                    if (movie != null) {
                        // The literal type strings "movie" and "series" are what the detail route
                        // receives for recommendations; continue-watching entries and today's
                        // picks pass their own type field.
                        onNavigateToDetail("movie", movie.vodId)
                    }
                }
                HomeSection.REC_SERIES -> {
                    val series = recommendedSeries.getOrNull(index)
                    if (series != null) {
                        onNavigateToDetail("series", series.seriesId)
                    }
                }
                HomeSection.PARA_HOY -> {
                    val pick = todayPicks.getOrNull(index)
                    if (pick != null) {
                        onNavigateToDetail(pick.item.type, pick.item.id)
                    }
                }
            }
        }
    }
    // Only gaining focus does anything. It records the section as focused and as the last one by
    // name. initialFocusDone becomes true only when the section matching the saved name gains
    // focus; until then the scroll effect snaps. Focusing whichever section is first in
    // visibleSections also animates the scroll back to 0, in addition to the position-driven
    // effect in HomeRoute.
    val onFocus: (Boolean) -> Unit = remember(visibleSections, focusedSection, scope, scrollTarget, scrollAnimation) {
        { hasFocus: Boolean ->
            if (hasFocus) {
                focusedSection.value = section
                lastSectionName.value = section.name
                if (!initialFocusDone.value && section.name == initialSectionName) {
                    initialFocusDone.value = true
                }
                if (visibleSections.indexOf(section) == 0) {
                    scrollTarget.intValue = 0
                    scope.launch { scrollAnimation.animateTo(0f) }
                }
            }
        }
    }
    // Only the message strip is passed circular = true; every other section passes false.
    val wraps = if (section == HomeSection.FRANJA) {
        true
    } else {
        false
    }
    return positioned.filaNavegable(
        foco = anchor,
        onPosicion = onPosition,
        circular = wraps,
        indice = focusedIndex,
        total = itemCount,
        onMenu = onMenu,
        onVertical = onVertical,
        onOk = onOk,
        onFoco = onFocus,
    )
}

/**
 * Gives a key for the item at an index, so a saved position can be found again after the list
 * changes order. Live and recently-started rows key by stream id, continue-watching entries and
 * today's picks by "type:id", and recommendations by their numeric id. Sections with no list of
 * their own, and any index past the end, give null.
 */
fun focusKeyFor(
    channels: List<UpstreamLiveStream>,
    recentlyStarted: List<RecentProgram>,
    continueWatching: List<ContinueWatchingEntry>,
    recommendedMovies: List<VodCacheEntity>,
    recommendedSeries: List<SeriesCacheEntity>,
    todayPicks: ArrayList<TodayPick>,
    section: HomeSection,
    index: Int,
): String? {
    return when (section) {
        HomeSection.EN_DIRECTO -> channels.getOrNull(index)?.streamId?.toString()
        HomeSection.EMPEZO -> recentlyStarted.getOrNull(index)?.let { it.streamId.toString() }
        HomeSection.SEGUIR -> continueWatching.getOrNull(index)?.let {
            "${it.tipo}:${it.id}"
        }
        HomeSection.REC_CINE -> recommendedMovies.getOrNull(index)?.let { it.vodId.toString() }
        HomeSection.REC_SERIES -> recommendedSeries.getOrNull(index)?.let { it.seriesId.toString() }
        HomeSection.PARA_HOY -> todayPicks.getOrNull(index)?.let {
            "${it.item.type}:${it.item.id}"
        }
        else -> null
    }
}

/**
 * Draws the screen from state that HomeRoute owns; the only visibility it keeps itself is for
 * onboarding, new releases and the copied renewal notice. While loading, only the loading text
 * replaces the content, but the overlays after that branch are still composed, so each one checks
 * loading or its own state.
 */
@Composable
fun HomeScreenContent(
    visibleSections: List<HomeSection>,
    scrollOffset: Int,
    scope: CoroutineScope,
    lastSectionName: MutableState<String>,
    focusAnchors: Map<HomeSection, FocusAnchor>,
    homeViewModel: HomeViewModel,
    onNavigateToNews: (() -> Unit)?,
    context: Context,
    menuOpen: MutableState<Boolean>,
    sectionBeforeMenu: MutableState<String>,
    onNavigateToFavorites: (() -> Unit)?,
    onNavigateToSettings: (() -> Unit)?,
    onNavigateToAccount: (() -> Unit)?,
    onNavigateToProfile: () -> Unit,
    menuSelection: MutableState<String>,
    versionName: String?,
    uiState: State<HomeUiState>,
    updateVersion: String?,
    now: State<LocalDateTime>,
    weather: State<WeatherSnapshot?>,
    weatherEnabled: State<Boolean>,
    focusedSection: MutableState<HomeSection?>,
    channels: List<UpstreamLiveStream>,
    recentlyStarted: List<RecentProgram>,
    continueWatching: List<ContinueWatchingEntry>,
    recommendedMovies: List<VodCacheEntity>,
    recommendedSeries: List<SeriesCacheEntity>,
    todayPicks: ArrayList<TodayPick>,
    savedPositions: MutableState<String>,
    onStartUpdate: (() -> Unit)?,
    messages: State<List<HomeMessage>>,
    notificationCenterViewModel: NotificationCenterViewModel,
    resumed: MutableState<Boolean>,
    onNavigateToDetail: (String, Int) -> Unit,
    onNavigateToEpg: (Int) -> Unit,
    onNavigateToCatalog: (Int) -> Unit,
    scrollTarget: MutableIntState,
    scrollAnimation: Animatable<Float, AnimationVector1D>,
    savedKeys: SnapshotStateMap<HomeSection, String>,
    savedIndexes: SnapshotStateMap<HomeSection, Int>,
    sectionPositions: SnapshotStateMap<HomeSection, Int>,
    openedMessage: MutableState<HomeMessage?>,
    unavailableEntry: MutableState<ContinueWatchingEntry?>,
    initialSectionName: String,
    initialFocusDone: MutableState<Boolean>,
    serviceText: State<String?>,
    reportIncident: (IncidenciaDeError) -> Unit,
    quickAccess: List<QuickAccess>,
    messageIndex: MutableIntState,
    nowSeconds: MutableLongState,
    exitDialogVisible: MutableState<Boolean>,
    sectionBeforeBack: MutableState<HomeSection?>,
    onNavigateToSearch: (() -> Unit)? = null,
) {
    Box(Modifier.fillMaxSize().background(ScreenBackground), contentAlignment = Alignment.TopStart) {
        if (uiState.value.loading) {
            LoadingScreen("Preparando el inicio\u2026")
        } else {
            val featuredSection = HomeSection.PORTADA
            // The backdrop is drawn before the column, so it sits behind the rows, and it receives
            // the scroll offset.
            if (visibleSections.contains(featuredSection)) {
                uiState.value.portada?.let { FeaturedBackdrop(it, scrollOffset) }
            }
            Column(
                Modifier.fillMaxSize().padding(top = Medidas.margenSuperior),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val expiry = uiState.value.expiry
                val clock = formatClock(now.value)
                val currentWeather = weather.value
                val showWeather = weatherEnabled.value
                val accountActive = uiState.value.vpnConnected
                val date = if (expiry is Expiry.Date) expiry else null
                // Only a dated expiry yields an ISO string. Unlimited or any other expiry passes
                // null, and unlimited is passed separately to formatExpiry.
                val expiryIso = date?.atIso
                val unlimited = expiry is Expiry.Unlimited
                val expiryText = formatExpiry(expiryIso, unlimited)
                // The number of days left picks the colour: more than 30 is green, 15 to 30 amber,
                // under 15 red. For example, 30 days is amber and 14 is red. An unlimited expiry
                // uses its own colour whatever the day count.
                val expiryColor = if (unlimited) {
                    HomeColors.Unlimited
                } else if (uiState.value.expirationDaysLeft > 30) {
                    StatusGreen
                } else if (uiState.value.expirationDaysLeft >= 15) {
                    ui.Accent.AMBAR.color
                } else {
                    ui.Accent.ROJO.color
                }
                val horizontalPadding = Medidas.margenHorizontal
                val headerModifier = Modifier.padding(horizontal = horizontalPadding)
                val updateSection = HomeSection.ACTUALIZACION
                val updateFocused = focusedSection.value == updateSection
                // The header carries the ACTUALIZACION focus modifier, so the update entry is
                // focusable as a section even though it sits outside the scrolled column.
                // itemCountOf gives it one item only when updateVersion is set.
                HomeHeader(
                    clock, currentWeather, showWeather, accountActive, expiryText, expiryColor, headerModifier,
                    updateVersion, updateFocused,
                    rowFocusModifier(
                        channels, recentlyStarted, continueWatching, recommendedMovies, recommendedSeries,
                        todayPicks, savedPositions, focusAnchors, sectionBeforeMenu, lastSectionName, menuOpen,
                        visibleSections, onStartUpdate, messages, notificationCenterViewModel, uiState, resumed,
                        onNavigateToDetail, homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope,
                        scrollTarget, scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                        focusedSection, openedMessage, unavailableEntry, initialSectionName, initialFocusDone,
                        updateSection,
                    ),
                )
                val headerGap = 9.dp
                Spacer(Modifier.height(headerGap))
                // The text from the view model is matched against each ServiceContent title. A
                // match shows a notice card in place of every row; no match shows the normal
                // scrolled rows.
                val service = ServiceContent.entries.firstOrNull { it.texto.title == serviceText.value }?.texto
                if (service != null) {
                    val title = service.title
                    val cardContext = LocalContext.current
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        val canReport = rememberCanReportIncident(TipoDeAviso.SERVICIO)
                        val nothingIncludedText = ServiceContent.NO_INCLUYE_NADA.texto
                        // Chooses the report text: the no-content notice sends one message, and
                        // any other notice sends a generic one.
                        val nothingIncluded = title == nothingIncludedText?.title
                        val body = service.detail
                        // The card's details action closes the app through cerrarApp on the card's
                        // context.
                        val onDetails: () -> Unit = remember(cardContext) { { cardContext.cerrarApp() } }
                        val reportLabel = if (canReport) "Notificar incidencia" else null
                        val onReport: () -> Unit = remember(nothingIncluded, reportIncident) {
                            {
                                reportError(
                                    reportIncident,
                                    PantallaDeError.INICIO,
                                    if (nothingIncluded) "Servicio sin contenido" else "Aviso de servicio",
                                )
                            }
                        }
                        NoticeCard(
                            NoticeStyle.CAJA, title, body, "Ver qu\u00e9 incluye mi servicio", onNavigateToAccount,
                            onDetails, null, null, null, null, false, false, true, null, null, reportLabel, onReport,
                        )
                    }
                } else {
                    // clipToBounds combined with an unbounded wrapContentHeight lets the inner
                    // column be taller than the visible area while its overflow is cut off. The
                    // offset of -scrollOffset moves it up, so a scrollOffset of 600 shows content
                    // from 600 px down.
                    Box(Modifier.weight(1f).fillMaxWidth().clipToBounds(), contentAlignment = Alignment.TopStart) {
                        Column(
                            Modifier.fillMaxWidth()
                                .wrapContentHeight(align = Alignment.Top, unbounded = true)
                                .offset { IntOffset(0, -scrollOffset) }
                                .padding(start = horizontalPadding, end = horizontalPadding, bottom = Medidas.margenSuperior),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            val stripSection = HomeSection.FRANJA
                            if (visibleSections.contains(stripSection)) {
                                // While the strip has focus it shows the saved index; otherwise it
                                // shows the rotating messageIndex.
                                val index = if (focusedSection.value == stripSection) {
                                    focusedIndexOf(
                                        savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                        continueWatching, recommendedMovies, recommendedSeries, todayPicks, messages,
                                        stripSection,
                                    )
                                } else {
                                    messageIndex.intValue
                                }
                                // coerceIn keeps the index inside the list, so 5 with 3 messages
                                // shows index 2. The strip is composed only when FRANJA is
                                // visible, and that needed at least one message when
                                // visibleSections was built.
                                val shown = index.coerceIn(0, messages.value.size - 1)
                                val message = messages.value[shown]
                                val count = messages.value.size
                                val stripFocused = focusedSection.value == stripSection
                                // Replaces the default position callback. It stores only the
                                // index, writes it to messageIndex so rotation resumes from there,
                                // and does not touch savedKeys or re-encode savedPositions.
                                val onStripPosition: (Int) -> Unit = remember {
                                    { position: Int ->
                                        savedIndexes[HomeSection.FRANJA] = position
                                        messageIndex.intValue = position
                                    }
                                }
                                MessageStrip(
                                    message, shown, count, stripFocused,
                                    rowFocusModifier(
                                        channels, recentlyStarted, continueWatching, recommendedMovies,
                                        recommendedSeries, todayPicks, savedPositions, focusAnchors, sectionBeforeMenu,
                                        lastSectionName, menuOpen, visibleSections, onStartUpdate, messages,
                                        notificationCenterViewModel, uiState, resumed, onNavigateToDetail,
                                        homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope, scrollTarget,
                                        scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                                        focusedSection, openedMessage, unavailableEntry, initialSectionName,
                                        initialFocusDone, stripSection, shown, onStripPosition,
                                    ),
                                )
                                Spacer(Modifier.height(14.dp))
                            } else {
                                Spacer(Modifier.height(6.dp))
                            }
                            val featured = uiState.value.portada
                            if (featured != null) {
                                // Shown whenever a featured item exists, which is the same
                                // condition that puts PORTADA in visibleSections.
                                FeaturedHero(
                                    featured,
                                    uiState.value.portadaEsSerie,
                                    focusedIndexOf(
                                        savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                        continueWatching, recommendedMovies, recommendedSeries, todayPicks, messages,
                                        featuredSection,
                                    ),
                                    focusedSection.value == featuredSection,
                                    rowFocusModifier(
                                        channels, recentlyStarted, continueWatching, recommendedMovies,
                                        recommendedSeries, todayPicks, savedPositions, focusAnchors, sectionBeforeMenu,
                                        lastSectionName, menuOpen, visibleSections, onStartUpdate, messages,
                                        notificationCenterViewModel, uiState, resumed, onNavigateToDetail,
                                        homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope, scrollTarget,
                                        scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                                        focusedSection, openedMessage, unavailableEntry, initialSectionName,
                                        initialFocusDone, featuredSection,
                                    ),
                                )
                                Spacer(Modifier.height(17.dp))
                            }
                            val accessSection = HomeSection.ACCESOS
                            QuickAccessRow(
                                quickAccess,
                                focusedIndexOf(
                                    savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                    continueWatching, recommendedMovies, recommendedSeries, todayPicks, messages,
                                    accessSection,
                                ),
                                focusedSection.value == accessSection,
                                rowFocusModifier(
                                    channels, recentlyStarted, continueWatching, recommendedMovies, recommendedSeries,
                                    todayPicks, savedPositions, focusAnchors, sectionBeforeMenu, lastSectionName,
                                    menuOpen, visibleSections, onStartUpdate, messages, notificationCenterViewModel,
                                    uiState, resumed, onNavigateToDetail, homeViewModel, onNavigateToEpg,
                                    onNavigateToCatalog, scope, scrollTarget, scrollAnimation, savedKeys, savedIndexes,
                                    updateVersion, sectionPositions, focusedSection, openedMessage, unavailableEntry,
                                    initialSectionName, initialFocusDone, accessSection,
                                ),
                            )
                            Spacer(Modifier.height(20.dp))
                            val liveSection = HomeSection.EN_DIRECTO
                            if (visibleSections.contains(liveSection)) {
                                Column(
                                    rowFocusModifier(
                                        channels, recentlyStarted, continueWatching, recommendedMovies,
                                        recommendedSeries, todayPicks, savedPositions, focusAnchors, sectionBeforeMenu,
                                        lastSectionName, menuOpen, visibleSections, onStartUpdate, messages,
                                        notificationCenterViewModel, uiState, resumed, onNavigateToDetail,
                                        homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope, scrollTarget,
                                        scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                                        focusedSection, openedMessage, unavailableEntry, initialSectionName,
                                        initialFocusDone, liveSection,
                                    ),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    // The counter is 1-based over the total, so index 4 of 15
                                    // channels gives "5 / 15". While the first item (index 0) is
                                    // focused, no counter is shown.
                                    var position = focusedIndexOf(
                                        savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                        continueWatching, recommendedMovies, recommendedSeries, todayPicks, messages,
                                        liveSection,
                                    )
                                    val total = channels.size
                                    val counter: String?
                                    if (position > 0 && total > 0) {
                                        position++
                                        counter = "$position / $total"
                                    } else {
                                        counter = null
                                    }
                                    SectionHeader("EN DIRECTO \u00b7 TUS CANALES", true, null, counter)
                                    Spacer(Modifier.height(3.dp))
                                    // The row receives the focused index and whether its section
                                    // has focus, and the card lambda gets each item with its
                                    // selected flag. LiveChannelCard reads nowSeconds, so live
                                    // cards recompose on every clock tick.
                                    ContentRow(
                                        channels,
                                        focusedIndexOf(
                                            savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                            continueWatching, recommendedMovies, recommendedSeries, todayPicks,
                                            messages, liveSection,
                                        ),
                                        focusedSection.value == liveSection,
                                        12,
                                        640,
                                    ) { channel: UpstreamLiveStream, selected: Boolean ->
                                        LiveChannelCard(channel, selected, uiState.value, nowSeconds.longValue)
                                    }
                                }
                                Spacer(Modifier.height(18.dp))
                            }
                            val recentSection = HomeSection.EMPEZO
                            if (visibleSections.contains(recentSection)) {
                                Column(
                                    rowFocusModifier(
                                        channels, recentlyStarted, continueWatching, recommendedMovies,
                                        recommendedSeries, todayPicks, savedPositions, focusAnchors, sectionBeforeMenu,
                                        lastSectionName, menuOpen, visibleSections, onStartUpdate, messages,
                                        notificationCenterViewModel, uiState, resumed, onNavigateToDetail,
                                        homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope, scrollTarget,
                                        scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                                        focusedSection, openedMessage, unavailableEntry, initialSectionName,
                                        initialFocusDone, recentSection,
                                    ),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    // Same counter rule as the live row, applied to the
                                    // recently-started list.
                                    var position = focusedIndexOf(
                                        savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                        continueWatching, recommendedMovies, recommendedSeries, todayPicks, messages,
                                        recentSection,
                                    )
                                    val total = recentlyStarted.size
                                    val counter: String?
                                    if (position > 0 && total > 0) {
                                        position++
                                        counter = "$position / $total"
                                    } else {
                                        counter = null
                                    }
                                    SectionHeader("EMPEZ\u00d3 HACE POCO", false, null, counter)
                                    Spacer(Modifier.height(3.dp))
                                    ContentRow(
                                        recentlyStarted,
                                        focusedIndexOf(
                                            savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                            continueWatching, recommendedMovies, recommendedSeries, todayPicks,
                                            messages, recentSection,
                                        ),
                                        focusedSection.value == recentSection,
                                        12,
                                        640,
                                    ) { program: RecentProgram, selected: Boolean ->
                                        RecentProgramCard(program, selected, nowSeconds.longValue)
                                    }
                                }
                                Spacer(Modifier.height(18.dp))
                            }
                            val continueSection = HomeSection.SEGUIR
                            if (visibleSections.contains(continueSection)) {
                                Column(
                                    rowFocusModifier(
                                        channels, recentlyStarted, continueWatching, recommendedMovies,
                                        recommendedSeries, todayPicks, savedPositions, focusAnchors, sectionBeforeMenu,
                                        lastSectionName, menuOpen, visibleSections, onStartUpdate, messages,
                                        notificationCenterViewModel, uiState, resumed, onNavigateToDetail,
                                        homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope, scrollTarget,
                                        scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                                        focusedSection, openedMessage, unavailableEntry, initialSectionName,
                                        initialFocusDone, continueSection,
                                    ),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    // Same counter rule as the live row, applied to the
                                    // continue-watching list.
                                    var position = focusedIndexOf(
                                        savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                        continueWatching, recommendedMovies, recommendedSeries, todayPicks, messages,
                                        continueSection,
                                    )
                                    val total = continueWatching.size
                                    val counter: String?
                                    if (position > 0 && total > 0) {
                                        position++
                                        counter = "$position / $total"
                                    } else {
                                        counter = null
                                    }
                                    SectionHeader("SEGUIR VIENDO", false, "CINE Y SERIES", counter)
                                    Spacer(Modifier.height(3.dp))
                                    ContentRow(
                                        continueWatching,
                                        focusedIndexOf(
                                            savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                            continueWatching, recommendedMovies, recommendedSeries, todayPicks,
                                            messages, continueSection,
                                        ),
                                        focusedSection.value == continueSection,
                                        11,
                                        780,
                                    ) { entry: ContinueWatchingEntry, selected: Boolean ->
                                        ContinueWatchingCard(entry, selected)
                                    }
                                }
                                Spacer(Modifier.height(18.dp))
                            }
                            val moviesSection = HomeSection.REC_CINE
                            if (visibleSections.contains(moviesSection)) {
                                Column(
                                    rowFocusModifier(
                                        channels, recentlyStarted, continueWatching, recommendedMovies,
                                        recommendedSeries, todayPicks, savedPositions, focusAnchors, sectionBeforeMenu,
                                        lastSectionName, menuOpen, visibleSections, onStartUpdate, messages,
                                        notificationCenterViewModel, uiState, resumed, onNavigateToDetail,
                                        homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope, scrollTarget,
                                        scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                                        focusedSection, openedMessage, unavailableEntry, initialSectionName,
                                        initialFocusDone, moviesSection,
                                    ),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    // Same counter rule as the live row, applied to recommended
                                    // movies.
                                    var position = focusedIndexOf(
                                        savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                        continueWatching, recommendedMovies, recommendedSeries, todayPicks, messages,
                                        moviesSection,
                                    )
                                    val total = recommendedMovies.size
                                    val counter: String?
                                    if (position > 0 && total > 0) {
                                        position++
                                        counter = "$position / $total"
                                    } else {
                                        counter = null
                                    }
                                    SectionHeader("RECOMENDADO PARA TI \u00b7 CINE", false, null, counter)
                                    Spacer(Modifier.height(3.dp))
                                    ContentRow(
                                        recommendedMovies,
                                        focusedIndexOf(
                                            savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                            continueWatching, recommendedMovies, recommendedSeries, todayPicks,
                                            messages, moviesSection,
                                        ),
                                        focusedSection.value == moviesSection,
                                        11,
                                        780,
                                    ) { movie: VodCacheEntity, selected: Boolean ->
                                        MovieCard(movie, selected)
                                    }
                                }
                                Spacer(Modifier.height(18.dp))
                            }
                            val seriesSection = HomeSection.REC_SERIES
                            if (visibleSections.contains(seriesSection)) {
                                Column(
                                    rowFocusModifier(
                                        channels, recentlyStarted, continueWatching, recommendedMovies,
                                        recommendedSeries, todayPicks, savedPositions, focusAnchors, sectionBeforeMenu,
                                        lastSectionName, menuOpen, visibleSections, onStartUpdate, messages,
                                        notificationCenterViewModel, uiState, resumed, onNavigateToDetail,
                                        homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope, scrollTarget,
                                        scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                                        focusedSection, openedMessage, unavailableEntry, initialSectionName,
                                        initialFocusDone, seriesSection,
                                    ),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    // Same counter rule as the live row, applied to recommended
                                    // series.
                                    var position = focusedIndexOf(
                                        savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                        continueWatching, recommendedMovies, recommendedSeries, todayPicks, messages,
                                        seriesSection,
                                    )
                                    val total = recommendedSeries.size
                                    val counter: String?
                                    if (position > 0 && total > 0) {
                                        position++
                                        counter = "$position / $total"
                                    } else {
                                        counter = null
                                    }
                                    SectionHeader("RECOMENDADO PARA TI \u00b7 SERIES", false, null, counter)
                                    Spacer(Modifier.height(3.dp))
                                    ContentRow(
                                        recommendedSeries,
                                        focusedIndexOf(
                                            savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                            continueWatching, recommendedMovies, recommendedSeries, todayPicks,
                                            messages, seriesSection,
                                        ),
                                        focusedSection.value == seriesSection,
                                        11,
                                        780,
                                    ) { series: SeriesCacheEntity, selected: Boolean ->
                                        SeriesCard(series, selected)
                                    }
                                }
                                Spacer(Modifier.height(18.dp))
                            }
                            val todaySection = HomeSection.PARA_HOY
                            if (visibleSections.contains(todaySection)) {
                                Column(
                                    rowFocusModifier(
                                        channels, recentlyStarted, continueWatching, recommendedMovies,
                                        recommendedSeries, todayPicks, savedPositions, focusAnchors, sectionBeforeMenu,
                                        lastSectionName, menuOpen, visibleSections, onStartUpdate, messages,
                                        notificationCenterViewModel, uiState, resumed, onNavigateToDetail,
                                        homeViewModel, onNavigateToEpg, onNavigateToCatalog, scope, scrollTarget,
                                        scrollAnimation, savedKeys, savedIndexes, updateVersion, sectionPositions,
                                        focusedSection, openedMessage, unavailableEntry, initialSectionName,
                                        initialFocusDone, todaySection,
                                    ),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    // Unlike the other rows, this section has no counter and draws
                                    // its cards in a plain Row rather than through ContentRow.
                                    SectionHeader("PARA HOY", false, null, null)
                                    Spacer(Modifier.height(headerGap))
                                    Row(
                                        Modifier,
                                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        // todayPicks holds at most four entries: three or fewer
                                        // get a width of 280, and exactly four get 208.
                                        val cardWidth = if (todayPicks.size <= 3) 280f else 208f
                                        // At most one card is marked selected, and only while
                                        // PARA_HOY has focus.
                                        todayPicks.forEachIndexed { index, pick ->
                                            val selected = if (
                                                focusedSection.value == HomeSection.PARA_HOY &&
                                                focusedIndexOf(
                                                    savedKeys, savedIndexes, updateVersion, channels, recentlyStarted,
                                                    continueWatching, recommendedMovies, recommendedSeries,
                                                    todayPicks, messages, HomeSection.PARA_HOY,
                                                ) == index
                                            ) {
                                                true
                                            } else {
                                                false
                                            }
                                            TodayPickCard(pick, selected, cardWidth)
                                        }
                                    }
                                }
                            }
                            // Leaves 260 dp of space under the last row, so the column still has
                            // height below the last section when that section is scrolled to the
                            // top.
                            Spacer(Modifier.height(260.dp))
                        }
                    }
                }
            }
        }
        // Drawn over the content with an opaque background once loading has ended with an error.
        // Retry calls retryLoadContent, and the report action sends a fixed message tagged with
        // the home screen.
        if (uiState.value.error != null && !uiState.value.loading) {
            Box(Modifier.fillMaxSize().background(ScreenBackground), contentAlignment = Alignment.Center) {
                StatusPanel(
                    StatusTone.AMBAR,
                    "NO SE HA PODIDO CARGAR",
                    "No se ha podido cargar el inicio",
                    "Pulsa Reintentar.",
                    glowAlpha = 0.35f,
                    glowRadius = 20f,
                ) {
                    StatusActions(
                        onRetry = { homeViewModel.retryLoadContent() },
                        onAccount = onNavigateToAccount,
                        onReport = {
                            reportError(reportIncident, PantallaDeError.INICIO, "No se ha podido cargar el inicio")
                        },
                    )
                }
            }
        }
        val unavailable = unavailableEntry.value
        // Removing the entry and dismissing the dialog close it the same way; removing first asks
        // the view model to drop the entry.
        if (unavailable != null) {
            val title = unavailable.nombre
            val onRemove: () -> Unit = remember(
                homeViewModel, unavailable, scope, lastSectionName, visibleSections, focusAnchors,
            ) {
                {
                    homeViewModel.quitarNoDisponible(unavailable)
                    closeAndRestoreFocus(
                        scope, unavailableEntry, visibleSections, focusAnchors, focusedSection, lastSectionName,
                    )
                }
            }
            val actions = listOf(OpcionRapida(onSelect = onRemove))
            val onDismiss: () -> Unit = remember(scope, lastSectionName, visibleSections, focusAnchors) {
                {
                    closeAndRestoreFocus(
                        scope, unavailableEntry, visibleSections, focusAnchors, focusedSection, lastSectionName,
                    )
                }
            }
            UnavailableDialog(title, actions, onDismiss, "Ya no est\u00e1 en el cat\u00e1logo.")
        }
        val message = openedMessage.value
        if (message != null) {
            // A new anchor is created each time the dialog enters composition, and the effect
            // below focuses it.
            val dialogAnchor = remember { FocusAnchor() }
            val onBack: () -> Unit = remember(
                notificationCenterViewModel, message, scope, lastSectionName, visibleSections, focusAnchors,
            ) {
                {
                    // Back and the close action behave the same way: both mark the message as
                    // understood, then clear it and restore focus.
                    notificationCenterViewModel.entendido(message)
                    closeAndRestoreFocus(
                        scope, openedMessage, visibleSections, focusAnchors, focusedSection, lastSectionName,
                    )
                }
            }
            BackHandler(true, onBack)
            // Keyed on the message id, so each different message is reported as opened and focused
            // once, while recompositions of the same message are not.
            LaunchedEffect(message.id) {
                notificationCenterViewModel.abierto(message)
                dialogAnchor.requestFocus()
            }
            // canFocus = false stops the dim layer itself from taking focus, and focusGroup makes
            // its children one traversal group.
            Box(
                Modifier.fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.72f))
                    .focusProperties { canFocus = false }
                    .focusGroup(),
                contentAlignment = Alignment.Center,
            ) {
                val onClose: () -> Unit = remember(
                    notificationCenterViewModel, message, scope, lastSectionName, visibleSections, focusAnchors,
                ) {
                    {
                        notificationCenterViewModel.entendido(message)
                        closeAndRestoreFocus(
                            scope, openedMessage, visibleSections, focusAnchors, focusedSection, lastSectionName,
                        )
                    }
                }
                MessageDialog(message, dialogAnchor, onClose)
            }
        }
        val onboardingPending = OnboardingStore.pending.collectAsState()
        val onboardingCompact = OnboardingStore.compact.collectAsState()
        val openDialogs = RequestCounters.pendingRequests.collectAsState()
        // Plain remember, so after recreation the overlay starts hidden and waits for the pending
        // flag again.
        val onboardingVisible = remember { mutableStateOf(false) }
        // One gate shared by onboarding, new releases and the renewal notice. It is recomputed on
        // every composition from loading, connection, menu, open message, exit dialog and the
        // count of pending requests.
        var canShowOnboarding = OnboardingPolicy.canShow(
            !uiState.value.loading,
            uiState.value.vpnConnected,
            menuOpen.value,
            openedMessage.value != null,
            exitDialogVisible.value,
            openDialogs.value,
        )
        val pending = onboardingPending.value
        val canShow = canShowOnboarding
        // Only ever turns onboarding on, 1.5 s after it may show; it is then marked shown in the store and,
        // in «etv_cierre_memoria», shown today with its pending marks dropped (a failed write is ignored).
        LaunchedEffect(pending, canShow) {
            // If a key changes during the 1.5 s wait, the effect restarts and the wait begins
            // again.
            if (canShow && onboardingPending.value && !onboardingVisible.value) {
                delay(1500L)
                onboardingVisible.value = true
                OnboardingStore.markShown()
                runCatching {
                    AppContextHolder.context?.getSharedPreferences("etv_cierre_memoria", Context.MODE_PRIVATE)?.edit()
                        ?.putString("ultimo_dia_mostrado", LocalDate.now().toString())
                        ?.remove("pendiente_desde")?.remove("pendiente_confirmado")?.apply()
                }
            }
        }
        if (onboardingVisible.value) {
            val onboardingAnchor = remember { FocusAnchor() }
            // Back and the overlay's close action are identical: hide, mark shown, then refocus
            // the focused section, else the last section by name, else the first visible one.
            val onBack: () -> Unit = remember(scope, lastSectionName, visibleSections, focusAnchors) {
                {
                    onboardingVisible.value = false
                    OnboardingStore.markShown()
                    scope.launch {
                        val target = focusedSection.value
                            ?: visibleSections.firstOrNull { it.name == lastSectionName.value }
                            ?: visibleSections.firstOrNull()
                        if (target != null) {
                            focusAnchors[target]?.requestFocus()
                        }
                    }
                }
            }
            BackHandler(true, onBack)
            // Runs each time the overlay enters composition and puts focus on the overlay's
            // anchor.
            LaunchedEffect(Unit) {
                onboardingAnchor.requestFocus()
            }
            Box(
                Modifier.fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.72f))
                    .focusProperties { canFocus = false }
                    .focusGroup(),
                contentAlignment = Alignment.Center,
            ) {
                val onClose: () -> Unit = remember(scope, lastSectionName, visibleSections, focusAnchors) {
                    {
                        onboardingVisible.value = false
                        OnboardingStore.markShown()
                        scope.launch {
                            val target = focusedSection.value
                                ?: visibleSections.firstOrNull { it.name == lastSectionName.value }
                                ?: visibleSections.firstOrNull()
                            if (target != null) {
                                focusAnchors[target]?.requestFocus()
                            }
                        }
                    }
                }
                OnboardingOverlay(onboardingAnchor, onClose, onboardingCompact.value)
            }
        }
        var pendingReleases = homeViewModel.novedadesPendientes.collectAsState()
        val releasesVisible = remember { mutableStateOf(false) }
        val releasesCanShow = canShowOnboarding
        val currentPendingReleases = pendingReleases
        // New releases wait for onboarding: they show only when the gate is open, something is
        // pending, and onboarding is neither pending nor visible. The effect only ever sets
        // releasesVisible to true; only the dialog's two actions set it back to false.
        LaunchedEffect(pendingReleases.value, canShowOnboarding, onboardingPending.value, onboardingVisible.value) {
            if (
                releasesCanShow &&
                currentPendingReleases.value != null &&
                !onboardingPending.value &&
                !onboardingVisible.value
            ) {
                releasesVisible.value = true
            }
        }
        val releases = pendingReleases.value
        if (releasesVisible.value && releases != null) {
            // Opening hides the dialog, tells the view model the releases were handled, then
            // navigates to the news screen without requesting focus here.
            val onOpen: () -> Unit = remember(
                homeViewModel, onNavigateToNews, scope, lastSectionName, visibleSections, focusAnchors,
            ) {
                {
                    releasesVisible.value = false
                    homeViewModel.cerrarNovedades()
                    onNavigateToNews?.invoke()
                }
            }
            val onDismiss: () -> Unit = remember(
                homeViewModel, onNavigateToNews, scope, lastSectionName, visibleSections, focusAnchors,
            ) {
                {
                    releasesVisible.value = false
                    homeViewModel.cerrarNovedades()
                    scope.launch {
                        val target = focusedSection.value
                            ?: visibleSections.firstOrNull { it.name == lastSectionName.value }
                            ?: visibleSections.firstOrNull()
                        if (target != null) {
                            focusAnchors[target]?.requestFocus()
                        }
                    }
                }
            }
            NewReleasesDialog(releases, onOpen, onDismiss)
        }
        val renewalNotice = homeViewModel.avisoDeRenovacion.collectAsState()
        val shownRenewal = remember { mutableStateOf<RenewalNotice?>(null) }
        // The notice copied last: closed by its own actions, it isn't copied again while the repository still holds
        // it (Entendido's answer is stored on IO, after the closed dialog's count has let this effect run again).
        val copiedRenewal = remember { mutableStateOf<RenewalNotice?>(null) }
        val renewalCanShow = canShowOnboarding
        // The renewal notice waits for onboarding and new releases to be out of the way. When the
        // conditions hold, the current notice is copied; the dialog's own actions close it (an answer
        // clears the repository's notice while the dialog shows its sent or registered screen).
        LaunchedEffect(
            renewalNotice.value,
            canShowOnboarding,
            onboardingPending.value,
            onboardingVisible.value,
            pendingReleases.value,
            releasesVisible.value,
        ) {
            if (
                renewalCanShow &&
                !onboardingPending.value &&
                !onboardingVisible.value &&
                !releasesVisible.value
            ) {
                // takeIf compares with the last copied notice, so the same notice showing up again
                // after it was closed is not shown twice, while a different notice replaces it.
                renewalNotice.value?.takeIf { it != copiedRenewal.value }?.let { shownRenewal.value = it; copiedRenewal.value = it }
            }
        }
        val renewal = shownRenewal.value
        if (renewal != null) {
            // Renew and remind-later each call into the view model and then close the dialog with
            // the usual focus restore.
            val onRenew: () -> Unit = remember(homeViewModel, scope, lastSectionName, visibleSections, focusAnchors) {
                {
                    homeViewModel.renovacionEntendido()
                    closeAndRestoreFocus(
                        scope, shownRenewal, visibleSections, focusAnchors, focusedSection, lastSectionName,
                    )
                }
            }
            val onRemindLater: () -> Unit = remember(
                homeViewModel, scope, lastSectionName, visibleSections, focusAnchors,
            ) {
                {
                    homeViewModel.renovacionMasTarde()
                    closeAndRestoreFocus(
                        scope, shownRenewal, visibleSections, focusAnchors, focusedSection, lastSectionName,
                    )
                }
            }
            // These two actions only call the view model and leave the dialog open.
            val onShowQr: () -> Unit = remember(homeViewModel) { { homeViewModel.renovacionPedir() } }
            val onCopyLink: () -> Unit = remember(homeViewModel) { { homeViewModel.renovacionBaja() } }
            val onDontShowAgain: () -> Unit = remember(
                homeViewModel, scope, lastSectionName, visibleSections, focusAnchors,
            ) {
                {
                    homeViewModel.renovacionMasTarde()
                    closeAndRestoreFocus(
                        scope, shownRenewal, visibleSections, focusAnchors, focusedSection, lastSectionName,
                    )
                }
            }
            val onDismiss: () -> Unit = remember(scope, lastSectionName, visibleSections, focusAnchors) {
                {
                    closeAndRestoreFocus(
                        scope, shownRenewal, visibleSections, focusAnchors, focusedSection, lastSectionName,
                    )
                }
            }
            RenewalNoticeDialog(renewal, onRenew, onRemindLater, onShowQr, onCopyLink, onDontShowAgain, onDismiss)
        }
        val exitVisible = exitDialogVisible.value
        // The title includes the name returned by ColorUtils.currentThemeName().
        val exitTitle = "\u00bfSalir de " + ColorUtils.currentThemeName() + "?"
        // Cancelling prefers the section captured when Back was pressed, else the last section by
        // name. It writes that target into focusedSection before requesting focus, and clears the
        // captured section so the next Back captures afresh.
        val onCancelExit: () -> Unit = remember(lastSectionName, visibleSections, scope, focusAnchors) {
            {
                exitDialogVisible.value = false
                val target = sectionBeforeBack.value
                    ?: visibleSections.firstOrNull { it.name == lastSectionName.value }
                sectionBeforeBack.value = null
                focusedSection.value = target
                scope.launch {
                    if (target != null) {
                        focusAnchors[target]?.requestFocus()
                    }
                }
            }
        }
        // Confirming finishes the screen only when the context is an Activity; with any other
        // context, confirming does nothing.
        val onConfirmExit: () -> Unit = remember(context) { { (context as? Activity)?.finish() } }
        ConfirmDialog(exitVisible, exitTitle, onCancelExit, onConfirmExit)
        val isMenuOpen = menuOpen.value
        val selection = menuSelection.value
        val profileName = uiState.value.profileName
        val accountLine = TextosDeCuenta.lineaDelMenu(uiState.value.expiry)
        val onCloseMenu: () -> Unit = remember(
            menuOpen, sectionBeforeMenu, lastSectionName, visibleSections, scope, focusAnchors,
        ) {
            {
                menuOpen.value = false
                // Returns focus to the section recorded when the menu opened, else the last
                // section by name. If that section is no longer visible, it falls back to
                // focusedSection, then to the first visible section.
                val previous = sectionBeforeMenu.value.ifEmpty { lastSectionName.value }
                val target = visibleSections.firstOrNull { it.name == previous }
                    ?: focusedSection.value
                    ?: visibleSections.firstOrNull()
                scope.launch {
                    if (target != null) {
                        focusAnchors[target]?.requestFocus()
                    }
                }
            }
        }
        val onSelectionChange: (String) -> Unit = remember(menuSelection) {
            { value: String -> menuSelection.value = value }
        }
        // The menu is always composed; isMenuOpen decides its state, and the selection string is
        // kept in saveable state across recreation.
        SideMenu(
            isMenuOpen, onCloseMenu, onNavigateToFavorites, onNavigateToSettings, onNavigateToAccount,
            onNavigateToProfile, onNavigateToSearch, selection, onSelectionChange, profileName, accountLine, versionName,
        )
    }
}

/**
 * Clears the dialog state and then gives focus back to the content. Focus goes to the section
 * focused before, else the last section by name, else the live row (Sections.pickPrimary). The focus request
 * runs in a coroutine rather than inline, so it is not made from inside the dialog's own callback.
 * Callers must pass a state whose value type is nullable, because null is written into it.
 */
fun closeAndRestoreFocus(
    scope: CoroutineScope,
    dialog: MutableState<out Any?>,
    visibleSections: List<HomeSection>,
    focusAnchors: Map<HomeSection, FocusAnchor>,
    focusedSection: MutableState<HomeSection?>,
    lastSectionName: MutableState<String>,
) {
    // The state is cleared first, so the dialog leaves composition before the focus coroutine
    // runs.
    @Suppress("UNCHECKED_CAST")
    (dialog as MutableState<Any?>).value = null
    scope.launch { channelSelectionTask(visibleSections, focusAnchors, focusedSection, lastSectionName) }
}

/**
 * Wraps the message in an incident for the given screen, with every optional field null and the
 * current instant as an ISO-8601 string, and hands it to the reporter.
 */
fun reportError(reportIncident: (IncidenciaDeError) -> Unit, screen: PantallaDeError, message: String) {
    reportIncident(
        IncidenciaDeError(
            screen,
            null,
            null,
            ErrorDelAviso(message, null, null, null, null, null, null, null, null, Instant.now().toString()),
        ),
    )
}

/**
 * Finds the item a section should show as focused: the saved key's position in the current list,
 * else the saved index, else 0, clamped into range. If channels reorder and the saved stream id
 * moves from 3 to 7, the result is 7. If the key is gone and the saved index is 20 with 15 items,
 * the result is 14; an empty row gives 0.
 */
fun focusedIndexOf(
    savedKeys: SnapshotStateMap<HomeSection, String>,
    savedIndexes: SnapshotStateMap<HomeSection, Int>,
    updateVersion: String?,
    channels: List<UpstreamLiveStream>,
    recentlyStarted: List<RecentProgram>,
    continueWatching: List<ContinueWatchingEntry>,
    recommendedMovies: List<VodCacheEntity>,
    recommendedSeries: List<SeriesCacheEntity>,
    todayPicks: ArrayList<TodayPick>,
    messages: State<List<HomeMessage>>,
    section: HomeSection,
): Int {
    // With no saved key the search is skipped. A key no longer present in the list falls through
    // to the saved index.
    val key = savedKeys[section]
    val idxByKey = key?.let { k ->
        (0 until itemCountOf(
            updateVersion, channels, recentlyStarted, continueWatching, recommendedMovies,
            recommendedSeries, todayPicks, messages, section,
        )).firstOrNull { i ->
            focusKeyFor(
                channels, recentlyStarted, continueWatching, recommendedMovies, recommendedSeries, todayPicks,
                section, i,
            ) == k
        }
    }
    val remembered = idxByKey ?: savedIndexes[section] ?: 0
    val count = itemCountOf(
        updateVersion, channels, recentlyStarted, continueWatching, recommendedMovies,
        recommendedSeries, todayPicks, messages, section,
    )
    // coerceAtLeast(0) keeps the upper bound from becoming -1 for an empty row, because coerceIn
    // would throw when its minimum is greater than its maximum.
    return remembered.coerceIn(0, (count - 1).coerceAtLeast(0))
}

/**
 * The number of focusable items per section, shared by focus restoring, key lookup and the total
 * passed to filaNavegable. List rows use their sizes. The update header counts 1 only when a
 * version is set, quick access is fixed at 3, and PORTADA uses featuredActionCount. The when
 * covers every section, so adding a section stops compilation until a count is given here.
 */
fun itemCountOf(
    updateVersion: String?,
    channels: List<UpstreamLiveStream>,
    recentlyStarted: List<RecentProgram>,
    continueWatching: List<ContinueWatchingEntry>,
    recommendedMovies: List<VodCacheEntity>,
    recommendedSeries: List<SeriesCacheEntity>,
    todayPicks: ArrayList<TodayPick>,
    messages: State<List<HomeMessage>>,
    section: HomeSection,
): Int {
    return when (section) {
        HomeSection.ACTUALIZACION -> if (updateVersion != null) 1 else 0
        HomeSection.FRANJA -> messages.value.size
        HomeSection.PORTADA -> featuredActionCount
        HomeSection.ACCESOS -> 3
        HomeSection.EN_DIRECTO -> channels.size
        HomeSection.EMPEZO -> recentlyStarted.size
        HomeSection.SEGUIR -> continueWatching.size
        HomeSection.REC_CINE -> recommendedMovies.size
        HomeSection.REC_SERIES -> recommendedSeries.size
        HomeSection.PARA_HOY -> todayPicks.size
    }
}
