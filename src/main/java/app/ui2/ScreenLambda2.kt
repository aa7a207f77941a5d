/*
 * One two-argument lambda type serves many call sites. capacity, fixed at construction, selects
 * one of twenty-one branches, and name and value carry that branch's inputs, cast to whatever the
 * branch expects. In most branches p1 is the Compose Composer and p2 the change-bit Int, and one
 * screen or widget is rendered inside componer, returning Unit. Branches 12 to 18 first test the
 * change bits and composer.skipping. They then keep their callbacks in remembered slots that are
 * rebuilt only when the NavHostController changes. Branch 4 does no UI work: it fills a
 * CoroutineContext array and returns p1.
 */
package app.ui2

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.dorvivik.app.componer
import kotlin.jvm.internal.Ref

import com.dorvivik.app.AppVersions
import com.dorvivik.core.navigation.CatalogDest
import com.dorvivik.core.navigation.ContentDetailDest
import com.dorvivik.core.navigation.DiagnosticoDest
import com.dorvivik.core.navigation.EpgDest
import com.dorvivik.core.navigation.PlayerDest
import com.dorvivik.core.navigation.VerTodosDest
import com.dorvivik.feature.activation.ActivationViewModel
import com.dorvivik.feature.home.settings.ConfiguracionViewModel
import com.dorvivik.feature.profile.AddDeviceViewModel

import app.account.ui.MiCuentaScreen
import app.account.ui.UpdateInfo as AppInfo
import app.account.ui.DiagnosticUi
import app.account.ui.PairingScreen
import app.catalog.CatalogScreen
import app.catalog.ContentDetailScreen
import app.catalog.VerTodosScreen
import app.diagnostics.InProgressDiagnostic
import app.livetv.LiveTvScreen
import app.lists.ListScreens
import app.livetv.liveTvScreen
import com.dorvivik.feature.epg.LiveTvViewModel
import app.player.PlayerScreen
import app.navigation.ContentDetailNavigator
import app.navigation.DestNavigator
import app.navigation.NoOpCallback
import app.navigation.DestNavigator as RouteAction
import app.navigation.RouteCallback
import app.ui4.OpcionRapida as QuickOption
import app.log.ActivationScreen
import app.log.RenewalSentScreen
import app.settings.SettingsScreen
import app.ui4.PendingResultGate as ButtonState
import app.ui4.optionButton
import app.ui4.pendingResultGate
import app.ui4.ButtonStyle
import app.ui4.CardComponents
import app.ui4.CardInfo
import app.ui4.optionList
import app.ui4.twoButtonDialog
import app.widgets.quickOptionRow

import kotlin.coroutines.CoroutineContext
import config.DefaultManifestUrl

// Lambda compartida: capacity elige la pantalla o acción que se ejecuta.
class ScreenLambda2 : Function2<Any?, Any?, Any?> {
    /**
     * Values 0 to 19 pick a listed branch. Any other value, negatives included, falls through to
     * the quick-option row in the else branch.
     */
    val capacity: Int
    /**
     * The real type of name depends on capacity: a String for 0, a ViewModel for 1, 3 and 5, and a
     * destination for 12 to 17. A mismatch throws ClassCastException at that branch's cast.
     */
    val name: Any?
    val value: Any?

    constructor(name: Any?, ignored: Int, capacity: Int, value: Any?) {
        // Here value comes last, after capacity. The Int in second position is not stored.
        this.capacity = capacity
        this.name = name
        this.value = value
    }

    /**
     * capacity is a val, so an instance runs the same branch on every call. Only the argument
     * casts vary per call.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (capacity) {
            0 -> {
                val text = name as String
                val onAction = value as () -> Unit
                val m = p1 as Composer
                // p2 must still be an Int for this cast to pass, even though this branch does not
                // hand it on.
                val intValue = p2 as Int
                m.componer { RenewalSentScreen(text, onAction) }
                return Unit
            }
            1 -> {
                // The roles of name and value are not consistent across branches. Here the
                // callback is in value and the ViewModel in name, while branch 2 keeps the
                // ViewModel in value.
                val onActivated = value as () -> Unit
                val vm = name as ActivationViewModel
                val m = p1 as Composer
                val intValue = p2 as Int
                m.componer { ActivationScreen(onActivated, vm) }
                return Unit
            }
            2 -> {
                val username = name as String
                val vm = value as ConfiguracionViewModel
                val m = p1 as Composer
                val intValue = p2 as Int
                m.componer { SettingsScreen(username, vm) }
                return Unit
            }
            3 -> {
                val vm = name as LiveTvViewModel
                // value must be a Modifier, which is passed to liveTvScreen together with the
                // LiveTvViewModel from name.
                val modifier = value as Modifier
                val m = p1 as Composer
                val intValue = p2 as Int
                m.componer { liveTvScreen(vm, modifier) }
                return Unit
            }
            4 -> {
                (name as Array<CoroutineContext>)[(value as Ref.IntRef).element++] = p2 as CoroutineContext.Element
                // The accumulator p1 is returned as is, so it must be Unit or the cast throws.
                return p1 as Unit
            }
            5 -> {
                val onDone = value as () -> Unit
                val vm = name as AddDeviceViewModel
                val m = p1 as Composer
                val intValue = p2 as Int
                m.componer { PairingScreen(onDone, vm) }
                return Unit
            }
            6 -> {
                val onCancel = value as () -> Unit
                val state = name as ButtonState
                val m = p1 as Composer
                val intValue = p2 as Int
                // Compose solo vuelve a dibujar si cambiaron los parámetros.
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                // The button is composed when the bits say changed or the composer is not
                // skipping. With intValue=2 and composer.skipping true, skipToGroupEnd runs and
                // the previous output stays.
                if (parametersChanged || !composer.skipping) {
                    composer.componer { optionButton("Cancelar", ButtonStyle.CRISTAL, onCancel, Modifier.pendingResultGate(state)) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val diagnostic = name as InProgressDiagnostic
                val onClose = value as () -> Unit
                val m = p1 as Composer
                val intValue = p2 as Int
                m.componer { DiagnosticUi.diagnosticResult(diagnostic, onClose) }
                return Unit
            }
            8 -> {
                val items = name as List<*>
                val m = p1 as Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                if (parametersChanged || !composer.skipping) {
                    // value is handed to optionList without a cast. The element cast to ActionLine
                    // is unchecked because of erasure, so a wrong element type only fails when
                    // optionList reads that element.
                    composer.componer { optionList(items as List<app.ui4.ActionLine>, value) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            9 -> {
                // The roles are crossed relative to the fields: value becomes the first button's
                // action and name the second's.
                val onFirst = value as () -> Unit
                val onSecond = name as () -> Unit
                val m = p1 as Composer
                val intValue = p2 as Int
                m.componer { twoButtonDialog(onFirst, onSecond) }
                return Unit
            }
            10 -> {
                val items = name as List<*>
                val selected = value as Collection<*>
                val m = p1 as Composer
                val intValue = p2 as Int
                // selected only needs to be a Collection. Its element type is not checked here.
                m.componer { ListScreens.listScreen(items, selected) }
                return Unit
            }
            11 -> {
                // name must be the SaveableStateHolder and value the content lambda; both go
                // straight into the reflective call below.
                val first = name as SaveableStateHolder
                val second = value as Function2<*, *, *>
                val m = p1 as Composer
                // The reflective call passes m as the composer and the constant 1 instead of
                // intValue. Invoking with a null receiver works only because the target is static.
                // A failed lookup throws a reflection exception rather than a ClassCastException.
                val intValue = p2 as Int
                // Navigation's own SaveableStateProvider, private to the library: reached through its accessor.
                Class.forName("androidx.navigation.compose.NavBackStackEntryProviderKt").getMethod("access\$SaveableStateProvider",
                    SaveableStateHolder::class.java, Function2::class.java, Composer::class.java, Int::class.java).invoke(null, first, second, m, 1)
                return Unit
            }
            12 -> {
                val dest = name as PlayerDest
                val nav = value as NavHostController
                val m = p1 as Composer
                val intValue = p2 as Int
                // This is the same test as in branch 6 and reads only bits 0 and 1. intValue=6
                // masks to 2 and counts as unchanged.
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                if (parametersChanged || !composer.skipping) {
                    // All eight PlayerDest fields are forwarded unchanged in this order, and the
                    // remembered onBack comes last.
                    val streamUrl = dest.streamUrl
                    val title = dest.title
                    val contentId = dest.contentId
                    val contentType = dest.contentType
                    val episodeId = dest.episodeId
                    val seasonNumber = dest.seasonNumber
                    val episodeNumber = dest.episodeNumber
                    val inicio = dest.inicio
                    // changed(nav) and rememberedValue each take a positional slot, so this call
                    // order must stay the same between compositions. The callback is rebuilt when
                    // nav differs from the previous pass or when the slot still holds
                    // Composer.Empty on the first pass.
                    val navChanged = composer.changed(nav)
                    var onBack = composer.rememberedValue()
                    if (navChanged || onBack === Composer.Empty) {
                        // Tag 11 is built from the same nav as the other back callbacks, which use
                        // tags 12, 15, 17, 19, 20, 21 and 22.
                        onBack = w3.l_2(nav, 11)
                        composer.updateRememberedValue(onBack)
                    }
                    composer.componer { PlayerScreen(
                        streamUrl, title, contentId, contentType, episodeId, seasonNumber, episodeNumber, inicio,
                        onBack as () -> Unit,
                    ) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            13 -> {
                val dest = name as VerTodosDest
                val nav = value as NavHostController
                val m = p1 as Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                if (parametersChanged || !composer.skipping) {
                    val filter = dest.filter
                    val pestana = dest.pestana
                    val fila = dest.fila
                    val titulo = dest.titulo
                    val navChanged = composer.changed(nav)
                    var onOpen = composer.rememberedValue()
                    if (navChanged || onOpen === Composer.Empty) {
                        // DestNavigator is built with tag 6 and reaches VerTodosScreen as a bound
                        // reference to its invoke.
                        onOpen = DestNavigator(nav, 6)
                        composer.updateRememberedValue(onOpen)
                    }
                        composer.componer { VerTodosScreen(
                        filter, pestana, fila, titulo, (onOpen as DestNavigator)::invoke,
                    ) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            14 -> {
                val dest = name as ContentDetailDest
                val nav = value as NavHostController
                val m = p1 as Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                if (parametersChanged || !composer.skipping) {
                    val contentId = dest.contentId
                    val contentType = dest.contentType
                    val navChanged = composer.changed(nav)
                    var onOpen = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (navChanged || onOpen === empty) {
                        // Two remembered slots are read in sequence, each guarded by its own
                        // changed(nav) call. Reordering or dropping one would make the other read
                        // the wrong stored value.
                        onOpen = RouteCallback(nav, 14)
                        composer.updateRememberedValue(onOpen)
                    }
                    // The declared five-parameter type selects the RouteCallback invoke that takes
                    // an Int, a String, two nullable Ints and a Long.
                    val openContent: (Int, String, Int?, Int?, Long) -> Unit = (onOpen as RouteCallback)::invoke
                    val navChangedAgain = composer.changed(nav)
                    var onBack = composer.rememberedValue()
                    if (navChangedAgain || onBack === empty) {
                        onBack = w3.l_2(nav, 17)
                        composer.updateRememberedValue(onBack)
                    }
                    composer.componer { ContentDetailScreen(
                        contentId, contentType, openContent, onBack as () -> Unit,
                    ) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            15 -> {
                val dest = name as DiagnosticoDest
                val nav = value as NavHostController
                val m = p1 as Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                if (parametersChanged || !composer.skipping) {
                    // automatico is the only field read from DiagnosticoDest. The back callback
                    // uses tag 15.
                    val automatico = dest.automatico
                    val navChanged = composer.changed(nav)
                    var onBack = composer.rememberedValue()
                    if (navChanged || onBack === Composer.Empty) {
                        onBack = w3.l_2(nav, 15)
                        composer.updateRememberedValue(onBack)
                    }
                    composer.componer { DiagnosticUi.DiagnosticoScreen(automatico, onBack as () -> Unit) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            16 -> {
                val dest = name as EpgDest
                val nav = value as NavHostController
                val m = p1 as Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                if (parametersChanged || !composer.skipping) {
                    // channelId is the only field read from EpgDest, and LiveTvScreen also
                    // receives a back callback tagged 19.
                    val channelId = dest.channelId
                    val navChanged = composer.changed(nav)
                    var onBack = composer.rememberedValue()
                    if (navChanged || onBack === Composer.Empty) {
                        onBack = w3.l_2(nav, 19)
                        composer.updateRememberedValue(onBack)
                    }
                    composer.componer { LiveTvScreen(channelId, onBack as () -> Unit) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            17 -> {
                val dest = name as CatalogDest
                val nav = value as NavHostController
                val m = p1 as Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                if (parametersChanged || !composer.skipping) {
                    val filter = dest.filter
                    val navChanged = composer.changed(nav)
                    var first = composer.rememberedValue()
                    val empty = Composer.Empty
                    // Four remembered callbacks follow in fixed order, each rebuilt only when nav
                    // changes or its slot is empty. The first, NoOpCallback, takes no nav at all
                    // but is still rebuilt along with the others.
                    if (navChanged || first === empty) {
                        first = NoOpCallback()
                        composer.updateRememberedValue(first)
                    }
                    val firstCallback = first as (String, String, String) -> Unit
                    val navChanged2 = composer.changed(nav)
                    var second = composer.rememberedValue()
                    if (navChanged2 || second === empty) {
                        second = DestNavigator(nav, 3)
                        composer.updateRememberedValue(second)
                    }
                    val secondCallback: (String, String) -> Unit = (second as DestNavigator)::invoke
                    val navChanged3 = composer.changed(nav)
                    var third = composer.rememberedValue()
                    if (navChanged3 || third === empty) {
                        third = w3.l_2(nav, 12)
                        composer.updateRememberedValue(third)
                    }
                    val thirdCallback = third as () -> Unit
                    val navChanged4 = composer.changed(nav)
                    var fourth = composer.rememberedValue()
                    if (navChanged4 || fourth === empty) {
                        // RouteCallback with tag 3 must be a three-argument function. The cast
                        // below to a (String, CatalogItem, CatalogUiState) callback throws
                        // otherwise.
                        fourth = RouteCallback(nav, 3)
                        composer.updateRememberedValue(fourth)
                    }
                    composer.componer { CatalogScreen(
                        filter, firstCallback, secondCallback, thirdCallback, fourth as (String, app.catalog.CatalogItem, app.catalog.CatalogUiState) -> Unit,
                        onVerTodos = { f, pestana, fila, titulo -> nav.navigate(com.dorvivik.core.navigation.VerTodosDest(f, pestana, fila, titulo)) },
                    ) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            18 -> {
                // Context is declared nullable but is dereferenced with !! below. A null context
                // throws NullPointerException once this branch composes.
                val context = name as Context?
                val nav = value as NavHostController
                val m = p1 as Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as Composer
                if (parametersChanged || !composer.skipping) {
                    // DefaultManifestUrl.URL becomes the second AppInfo argument, between the
                    // version code and the version name.
                    val deviceLabel = DefaultManifestUrl.URL
                    // Both version values are read from the context on every non-skipped pass
                    // rather than being remembered.
                    val versionCode = AppVersions.getVersionCode(context!!)
                    val versionName = AppVersions.getVersionName(context)
                    val appInfo = AppInfo(versionCode, deviceLabel, versionName)
                    val navChanged = composer.changed(nav)
                    var first = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (navChanged || first === empty) {
                        first = w3.l_2(nav, 20)
                        composer.updateRememberedValue(first)
                    }
                    val firstCallback = first as () -> Unit
                    val navChanged2 = composer.changed(nav)
                    var second = composer.rememberedValue()
                    if (navChanged2 || second === empty) {
                        second = w3.l_2(nav, 21)
                        composer.updateRememberedValue(second)
                    }
                    val secondCallback = second as () -> Unit
                    val navChanged3 = composer.changed(nav)
                    var third = composer.rememberedValue()
                    if (navChanged3 || third === empty) {
                        third = RouteAction(nav, 1)
                        composer.updateRememberedValue(third)
                    }
                    // RouteAction is an alias of DestNavigator, built here with tag 1 and cast to
                    // a one-String callback.
                    val thirdCallback = third as (String) -> Unit
                    val navChanged4 = composer.changed(nav)
                    var fourth = composer.rememberedValue()
                    if (navChanged4 || fourth === empty) {
                        fourth = w3.l_2(nav, 22)
                        composer.updateRememberedValue(fourth)
                    }
                    composer.componer { MiCuentaScreen(
                        appInfo, firstCallback, secondCallback, thirdCallback, fourth as () -> Unit,
                    ) }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            19 -> {
                // Branch 19 needs a CardInfo in name and a Modifier in value.
                val card = name as CardInfo
                val modifier = value as Modifier
                val m = p1 as Composer
                val intValue = p2 as Int
                m.componer { CardComponents.infoCard(card, modifier) }
                return Unit
            }
            else -> {
                // Every capacity outside 0 to 19 lands here. name must be a QuickOption and value
                // a single-argument callback whose parameter type is not checked at runtime.
                val option = name as QuickOption
                val onSelect = value as (Any?) -> Unit
                val m = p1 as Composer
                val intValue = p2 as Int
                m.componer { quickOptionRow(option, onSelect) }
                return Unit
            }
        }
    }

    /**
     * In this constructor capacity comes last, and both inputs are stored as given.
     */
    constructor(name: Any?, value: Any?, capacity: Int) {
        this.capacity = capacity
        this.name = name
        this.value = value
    }

    /**
     * This constructor takes the callback first. The Int before capacity is not stored.
     */
    constructor(value: () -> Unit, name: Any?, ignored: Int, capacity: Int) {
        this.capacity = capacity
        this.value = value
        this.name = name
    }

    /**
     * This is a shortcut for branch 6, the Cancel button: capacity is fixed to 6 and the callback
     * becomes the button's action.
     */
    constructor(value: () -> Unit, name: ButtonState) {
        this.capacity = 6
        this.value = value
        this.name = name
    }
}
