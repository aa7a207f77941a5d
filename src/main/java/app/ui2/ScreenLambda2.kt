package app.ui2

import android.content.Context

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

import app.account.ui.AccountComponents
import app.account.ui.AppInfo
import app.account.ui.DiagnosticUi
import app.account.ui.PairingScreens
import app.catalog.CatalogComposablesKt
import app.catalog.ContentDetailScreenKt
import app.catalog.VerTodosComponents
import app.device.DeviceInfo
import app.diagnostics.InProgressDiagnostic
import app.epg.EpgScreenKt
import app.lists.ListScreens
import app.livetv.LiveTvScreenKt
import app.livetv.LiveTvViewModel
import app.player.PlayerScreenKt
import app.navigation.ContentDetailNavigator
import app.navigation.DestNavigator
import app.navigation.NoOpCallback
import app.navigation.RouteAction
import app.navigation.RouteCallback
import app.ui4.QuickOption
import app.log.ActivationScreens
import app.settings.SettingsScreenKt
import app.shared.SharedCalls
import app.ui4.ButtonState
import app.ui4.ButtonStyle
import app.ui4.CardComponents
import app.ui4.CardInfo
import app.ui4.UiComponents
import app.ui4.ComposeScreens
import app.widgets.QuickOptionsKt

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext

// Lambda compartida: capacity elige la pantalla o acción que se ejecuta.
class ScreenLambda2 : Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch in invoke. Values 0 to 19 each pick a fixed screen or action. Any other
     * value, negative ones included, falls to the quick-option row. name and value are cast per
     * branch, so a capacity paired with arguments of the wrong types fails with ClassCastException
     * on the first invoke.
     */
    val capacity: Int
    val name: Any?
    val value: Any?

    constructor(name: Any?, ignored: Int, capacity: Int, value: Any?) {
        // The Int after name is not stored. Only name, value and capacity are kept.
        this.capacity = capacity
        this.name = name
        this.value = value
    }

    /**
     * Every branch except 4 casts p1 to k0.Composer and p2 to Int. Branch 4 instead expects a Unit
     * and a CoroutineContext.Element.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (capacity) {
            0 -> {
                val text = name as String
                val onAction = value as o8.a_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                ActivationScreens.activationNotice(text, onAction, m, k0.b_2.r(49))
                return Unit
            }
            1 -> {
                val onActivated = value as o8.a_2
                val vm = name as ActivationViewModel
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                ActivationScreens.activationScreen(onActivated, vm, m, k0.b_2.r(1))
                return Unit
            }
            2 -> {
                val username = name as String
                val vm = value as ConfiguracionViewModel
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                SettingsScreenKt.settingsSection(username, vm, m, k0.b_2.r(1))
                return Unit
            }
            3 -> {
                val vm = name as LiveTvViewModel
                val modifier = value as w0.m_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                LiveTvScreenKt.liveTvScreen(vm, modifier, m, k0.b_2.r(1))
                return Unit
            }
            4 -> {
                // This is the only branch that returns something other than Unit. It passes back
                // whatever CombinedContext.a produces.
                return CombinedContext.a(
                    name as Array<CoroutineContext>,
                    value as kotlin.jvm.internal.u_2,
                    p1 as Unit,
                    p2 as CoroutineContext.Element,
                )
            }
            5 -> {
                val onDone = value as o8.a_2
                val vm = name as AddDeviceViewModel
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                PairingScreens.addDeviceScreen(onDone, vm, m, k0.b_2.r(1))
                return Unit
            }
            6 -> {
                val onCancel = value as o8.a_2
                val state = name as ButtonState
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                // Compose solo vuelve a dibujar si cambiaron los parámetros.
                val parametersChanged = (intValue and 3) != 2
                // The check above gives false only when the low two bits of p2 equal 2. For
                // example, p2 = 2 gives false, while 0, 1 or 3 give true. flags keeps bit 0 alone,
                // so p2 = 3 gives 1.
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    // The label and style are fixed here. Only the callback and the button state
                    // change between instances.
                    UiComponents.button("Cancelar", ButtonStyle.CRISTAL, onCancel, null, state, 0.0f, composer, 24630, 40)
                } else {
                    composer.S()
                }
                return Unit
            }
            7 -> {
                val diagnostic = name as InProgressDiagnostic
                val onClose = value as o8.a_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                DiagnosticUi.diagnosticResult(diagnostic, onClose, m, k0.b_2.r(1))
                return Unit
            }
            8 -> {
                val items = name as List<*>
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    // value is passed uncast as the second argument of itemList, so this branch
                    // puts no type on it.
                    UiComponents.itemList(items, value, null, composer, 0, 8)
                } else {
                    composer.S()
                }
                return Unit
            }
            9 -> {
                val onFirst = value as o8.a_2
                val onSecond = name as o8.a_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                ComposeScreens.twoButtonDialog(onFirst, onSecond, m, k0.b_2.r(385))
                return Unit
            }
            10 -> {
                val items = name as List<*>
                val selected = value as Collection<*>
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                ListScreens.listScreen(items, selected, m, k0.b_2.r(1))
                return Unit
            }
            11 -> {
                val first = name as t0.c_2
                val second = value as s0.c_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                r0.c_2.d(first, second, m, k0.b_2.r(1))
                return Unit
            }
            12 -> {
                val dest = name as PlayerDest
                val nav = value as w3.z_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    // The destination fields are read only on a pass that draws. A skipped pass
                    // touches neither dest nor nav.
                    val streamUrl = dest.streamUrl
                    val title = dest.title
                    val contentId = dest.contentId
                    val contentType = dest.contentType
                    val episodeId = dest.episodeId
                    val seasonNumber = dest.seasonNumber
                    val episodeNumber = dest.episodeNumber
                    val inicio = dest.inicio
                    // onBack is rebuilt only when composer.i(nav) is true or the slot still holds
                    // k0.l_2.a. Otherwise the object stored on an earlier pass is reused.
                    val navChanged = composer.i(nav)
                    var onBack = composer.M()
                    if (navChanged || onBack === k0.l_2.a) {
                        onBack = w3.l_2(nav, 11)
                        composer.j0(onBack)
                    }
                    PlayerScreenKt.playerScreen(
                        streamUrl, title, contentId, contentType, episodeId, seasonNumber, episodeNumber, inicio,
                        onBack as o8.a_2, null, composer, 0,
                    )
                } else {
                    composer.S()
                }
                return Unit
            }
            13 -> {
                val dest = name as VerTodosDest
                val nav = value as w3.z_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    val filter = dest.filter
                    val pestana = dest.pestana
                    val fila = dest.fila
                    val titulo = dest.titulo
                    val navChanged = composer.i(nav)
                    var onOpen = composer.M()
                    if (navChanged || onOpen === k0.l_2.a) {
                        onOpen = DestNavigator(nav, 6)
                        composer.j0(onOpen)
                    }
                    VerTodosComponents.verTodosScreen(
                        filter, pestana, fila, titulo, onOpen as Function2<Any?, Any?, Any?>, null, composer, 0,
                    )
                } else {
                    composer.S()
                }
                return Unit
            }
            14 -> {
                val dest = name as ContentDetailDest
                val nav = value as w3.z_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    val contentId = dest.contentId
                    val contentType = dest.contentType
                    val navChanged = composer.i(nav)
                    var onOpen = composer.M()
                    val empty = k0.l_2.a
                    // Each callback has its own composer.i(nav) check and its own stored slot,
                    // taken in this order on every pass. Adding, removing or swapping one changes
                    // which stored object each later composer.M() call returns.
                    if (navChanged || onOpen === empty) {
                        onOpen = ContentDetailNavigator(nav)
                        composer.j0(onOpen)
                    }
                    val openContent = onOpen as o8.k_2
                    val navChangedAgain = composer.i(nav)
                    var onBack = composer.M()
                    if (navChangedAgain || onBack === empty) {
                        onBack = w3.l_2(nav, 17)
                        composer.j0(onBack)
                    }
                    ContentDetailScreenKt.contentDetailScreen(
                        contentId, contentType, openContent, onBack as o8.a_2, null, composer, 0,
                    )
                } else {
                    composer.S()
                }
                return Unit
            }
            15 -> {
                val dest = name as DiagnosticoDest
                val nav = value as w3.z_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    val automatico = dest.automatico
                    val navChanged = composer.i(nav)
                    var onBack = composer.M()
                    if (navChanged || onBack === k0.l_2.a) {
                        onBack = w3.l_2(nav, 15)
                        composer.j0(onBack)
                    }
                    DiagnosticUi.diagnosticScreen(automatico, onBack as o8.a_2, null, composer, 0)
                } else {
                    composer.S()
                }
                return Unit
            }
            16 -> {
                val dest = name as EpgDest
                val nav = value as w3.z_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    val channelId = dest.channelId
                    val navChanged = composer.i(nav)
                    var onBack = composer.M()
                    if (navChanged || onBack === k0.l_2.a) {
                        onBack = w3.l_2(nav, 19)
                        composer.j0(onBack)
                    }
                    EpgScreenKt.epgScreen(channelId, onBack as o8.a_2, null, composer, 0)
                } else {
                    composer.S()
                }
                return Unit
            }
            17 -> {
                val dest = name as CatalogDest
                val nav = value as w3.z_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    val filter = dest.filter
                    val navChanged = composer.i(nav)
                    var first = composer.M()
                    val empty = k0.l_2.a
                    // NoOpCallback does not take nav, but it is still replaced whenever nav is
                    // reported as changed. This keeps its slot in step with the three that follow.
                    if (navChanged || first === empty) {
                        first = NoOpCallback()
                        composer.j0(first)
                    }
                    val firstCallback = first as o8.j_2
                    val navChanged2 = composer.i(nav)
                    var second = composer.M()
                    if (navChanged2 || second === empty) {
                        second = DestNavigator(nav, 3)
                        composer.j0(second)
                    }
                    val secondCallback = second as Function2<Any?, Any?, Any?>
                    val navChanged3 = composer.i(nav)
                    var third = composer.M()
                    if (navChanged3 || third === empty) {
                        third = w3.l_2(nav, 12)
                        composer.j0(third)
                    }
                    val thirdCallback = third as o8.a_2
                    val navChanged4 = composer.i(nav)
                    var fourth = composer.M()
                    if (navChanged4 || fourth === empty) {
                        // The fourth callback is handed to catalogScreen as o8.g, unlike the other
                        // three types.
                        fourth = RouteCallback(nav, 3)
                        composer.j0(fourth)
                    }
                    CatalogComposablesKt.catalogScreen(
                        filter, firstCallback, secondCallback, thirdCallback, fourth as o8.g, null, composer, 0,
                    )
                } else {
                    composer.S()
                }
                return Unit
            }
            18 -> {
                val context = name as Context?
                val nav = value as w3.z_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                val parametersChanged = (intValue and 3) != 2
                val flags = intValue and 1
                val composer = m as k0.q_2
                if (composer.P(flags, parametersChanged)) {
                    val deviceLabel = DeviceInfo.deviceLabel()
                    // A null Context throws NullPointerException here, but only on a pass that
                    // draws. Skipped passes never read it. versionName reuses the same context,
                    // already known to be non-null.
                    val versionCode = AppVersions.versionCode(context!!)
                    val versionName = AppVersions.versionName(context)
                    // AppInfo takes versionCode, then deviceLabel, then versionName. This is not
                    // the order in which they are computed above.
                    val appInfo = AppInfo(versionCode, deviceLabel, versionName)
                    val navChanged = composer.i(nav)
                    var first = composer.M()
                    val empty = k0.l_2.a
                    if (navChanged || first === empty) {
                        first = w3.l_2(nav, 20)
                        composer.j0(first)
                    }
                    val firstCallback = first as o8.a_2
                    val navChanged2 = composer.i(nav)
                    var second = composer.M()
                    if (navChanged2 || second === empty) {
                        second = w3.l_2(nav, 21)
                        composer.j0(second)
                    }
                    val secondCallback = second as o8.a_2
                    val navChanged3 = composer.i(nav)
                    var third = composer.M()
                    if (navChanged3 || third === empty) {
                        // This branch uses RouteAction for the third callback, while the others
                        // come from w3.l_2. All four follow the same check-then-store pattern.
                        third = RouteAction(nav, 1)
                        composer.j0(third)
                    }
                    val thirdCallback = third as o8.c_2
                    val navChanged4 = composer.i(nav)
                    var fourth = composer.M()
                    if (navChanged4 || fourth === empty) {
                        fourth = w3.l_2(nav, 22)
                        composer.j0(fourth)
                    }
                    AccountComponents.accountScreen(
                        appInfo, firstCallback, secondCallback, thirdCallback, fourth as o8.a_2, null, composer, 0,
                    )
                } else {
                    composer.S()
                }
                return Unit
            }
            19 -> {
                val card = name as CardInfo
                val modifier = value as w0.m_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                CardComponents.infoCard(card, modifier, m, k0.b_2.r(1))
                return Unit
            }
            else -> {
                // Reached for every capacity outside 0 to 19, so an unexpected value always tries
                // to cast name to QuickOption.
                val option = name as QuickOption
                val onSelect = value as o8.c_2
                val m = p1 as k0.Composer
                val intValue = p2 as Int
                QuickOptionsKt.quickOptionRow(option, onSelect, m, k0.b_2.r(1))
                return Unit
            }
        }
    }

    /**
     * Same field meaning as the four-argument constructor, without the unused Int.
     */
    constructor(name: Any?, value: Any?, capacity: Int) {
        this.capacity = capacity
        this.name = name
        this.value = value
    }

    /**
     * Here value comes first and must already be an o8.a_2. The Int after name is not stored.
     */
    constructor(value: o8.a_2, name: Any?, ignored: Int, capacity: Int) {
        this.capacity = capacity
        this.value = value
        this.name = name
    }

    constructor(value: o8.a_2, name: ButtonState) {
        // Always capacity 6, the cancel-button branch, which casts name to ButtonState and value
        // to o8.a_2.
        this.capacity = 6
        this.value = value
        this.name = name
    }
}
