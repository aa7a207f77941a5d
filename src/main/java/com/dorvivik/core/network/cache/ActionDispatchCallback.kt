/*
 * Packs many small callbacks into one function object. Each constructor captures up to three
 * values in name, target and state, and invoke casts them and its single argument to the types
 * that the [kind] branch expects. The branches cover a DAO move, an update request and building a
 * ContentEntry that merges watch progress with favorites. They also cover catalog, search and
 * settings handlers, and registering lifecycle observers that return a disposer. The fields are
 * never reassigned, so an instance can be called again, and a value of the wrong type for the
 * chosen kind fails with a ClassCastException only when invoke runs.
 */
package com.dorvivik.core.network.cache

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import app.catalog.CatalogRow
import app.catalog.CatalogUiState
import app.catalog.ContentDetailUiState
import app.catalog.CoverMenu
import app.catalog.ItemGetter
import app.catalog.MenuOption
import app.catalog.TabItemLambda
import app.classification.ContentEntry
import app.classification.PlaybackProgress
import app.classification.SavedItem
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.home.settings.ConfiguracionViewModel
import effects.ObserverDisposer
import observers.LifecycleCallback
import app.player.DisposableAction
import app.schedule.ActivationStatus
import app.schedule.Sections
import search.SearchUiState
import settings.CacheClear
import settings.CityReset
import settings.HistoryClear
import app.settings.ListRow
import app.settings.Option
import app.settings.PinFlow
import app.settings.SettingsStore
import app.ui.ComposeLambda
import app.ui4.PendingResultGate

/** Callback shared by several call sites; [kind] selects which body runs. */
class ActionDispatchCallback(
    val name: Any?,
    val target: Any?,
    val state: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Takes the function first and moves it into the primary constructor's name-first order; the
     * cast only widens its type.
     */
    constructor(target: Function<*>, name: String, state: MutableState<*>, kind: Int) :
        this(name, target as Any?, state, kind)

    /**
     * Fixes kind at 2, so the two maps feed the ContentEntry branch, with target read as progress
     * by id and state as favorites by id.
     */
    constructor(target: LinkedHashMap<*, *>, state: LinkedHashMap<*, *>, name: String) :
        this(name, target, state, 2)

    /**
     * Each branch casts p1 to its own type; kinds outside 0 to 14 all fall to the else branch.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Kinds 0, 1 and 8 only reorder the captured values into a static call, with p1 as the
        // last argument.
        0 -> ContinueListDao_Impl.moveContentId(name as String, target as String, state as String, p1 as m4.a_2)
        1 -> UpdateDownloader.buildRequest(
            name as ApkInfo, target as SalidaDeActualizaciones.Llamadas, state as UpdateDownloader, p1 as s9.i0_2,
        )
        // Merges both maps for one id, for example: lastWatchedAt 500 with a favorite addedAt 800
        // gives updatedAt 800 and isInList true. An id in neither map gives updatedAt 0, null
        // progress and isInList false.
        2 -> {
            val progressBySeries = target as Map<Int, PlaybackProgress>
            val favoriteAddedAt = state as Map<Int, SavedItem>
            val seriesId = p1 as Int
            val progress = progressBySeries[seriesId]
            val favAt = favoriteAddedAt[seriesId]
            val addedTo = favAt != null
            ContentEntry(
                contentId = seriesId,
                contentType = name as String,
                updatedAt = maxOf(progress?.lastWatchedAt ?: 0L, favAt?.addedAt ?: 0L),
                progress = progress,
                isInList = addedTo,
            )
        }
        3 -> {
            val viewModel = name as CatalogViewModel
            val barPositions = target as Map<Any?, PendingResultGate>
            val screenState = state as MutableState<*>
            val forward = p1 as Boolean
            // Tries to change rows first, and only a failed backward move reaches the current
            // tab's gate, whose hasPendingResult value is discarded.
            if (!viewModel.cambiarDeFila(forward) && !forward) {
                val pestana = (screenState.value as CatalogUiState).pestana
                // getValue throws NoSuchElementException if the current tab has no gate in the
                // map.
                barPositions.getValue(pestana).hasPendingResult()
            }
            Unit
        }
        4 -> {
            val onPressed = target as o8.g
            val contentType = name as String
            val screen = state as State<*>
            val row = p1 as CatalogRow
            // Hands onPressed the content type, the current tab's name, and the row's id and
            // title, with the tab read from the state at press time.
            onPressed.e(contentType, (screen.value as CatalogUiState).pestana.name, row.rowId, row.title)
            Unit
        }
        5 -> {
            val viewModel = name as CatalogViewModel
            val onOpenFicha = target as (Any?) -> Any?
            val menu = state as CoverMenu
            val elegido = p1 as MenuOption
            // Opening the detail closes the menu before passing the menu's item on. Every other
            // option goes to elegirEnMenu, and this branch does not close the menu for it.
            if (elegido == MenuOption.ABRIR_FICHA) {
                viewModel.cerrarMenu()
                onOpenFicha(menu.item)
            }
            else viewModel.elegirEnMenu(elegido)
            Unit
        }
        6 -> {
            val estado = name as ContentDetailUiState
            val populares = target as k0.c1_2
            val relacionados = state as List<*>
            val row = p1 as LazyListScope
            // Emits one lazy item per season number with null keys, then one trailing item for the
            // related list.
            val temporadas = estado.seasonNumbers
            row.items(
                temporadas.size,
                null,
                ItemGetter(1, temporadas),
                s0.c_2(-1091073711, TabItemLambda(temporadas, populares, 0), true),
            )
            row.item(content = s0.c_2(165130502, ComposeLambda(relacionados, 2), true))
            Unit
        }
        7 -> {
            val lifecycleOwner = name as LifecycleOwner
            val viewModel = target as LiveTvViewModel
            val focus = state as b1.u_2
            val scope = p1 as DisposableEffectScope
            // Adds the observer to the owner's lifecycle and returns an ObserverDisposer that
            // holds the same owner and observer as the effect result.
            val observer = LifecycleCallback(viewModel, scope, focus)
            lifecycleOwner.lifecycle.addObserver(observer)
            ObserverDisposer(lifecycleOwner, observer, 3)
        }
        8 -> LiveTvViewModel.colocarEnCanalActualCallback(
            name as LiveTvViewModel, target as o8.a_2, state as UpstreamLiveStream, p1 as List<*>,
        )
        9 -> {
            val status = name as ActivationStatus
            val sectionIds = target as List<*>
            val titlesBySection = state as Map<Any?, PendingResultGate>
            val forward = p1 as Boolean
            // Keeps the order of Sections.all but drops ids missing from sectionIds. With visible
            // [A, C, D] and status C, forward picks D and backward picks A. At either end, or when
            // status is not visible, getOrNull or the negative index yields null and nothing is
            // called.
            val secciones = Sections.all.filter { it in sectionIds }
            val orden = secciones.indexOf(status)
            val siguiente = if (orden < 0) null
            else secciones.getOrNull(if (forward) orden + 1 else orden - 1)
            // getValue throws if the neighbouring section has no entry in titlesBySection.
            siguiente?.let { titlesBySection.getValue(it).hasPendingResult() }
            Unit
        }
        10 -> {
            val fila = name as ListRow
            val viewModel = target as ConfiguracionViewModel
            val accion = state as MutableState<Any?>
            val opcion = p1 as Option
            val opcionValue = opcion.value
            // Dispatches on the row key. The cache, cartel and inactividad keys parse the value
            // and skip the call when it is not a number. The yes/no keys compare against one
            // literal, so any other value means false. Keys that need confirmation set accion
            // instead of calling the view model, and unknown keys do nothing. cartel turns seconds
            // into milliseconds, so 5 becomes 5000, while ciudad clears cities first and then sets
            // CityReset.
            when (fila.key) {
                "cache" -> opcionValue.toLongOrNull()?.let { mb -> viewModel.cacheMax(mb) }
                "pin" -> accion.value = PinFlow(if (opcionValue == "activar") SettingsStore.ACTIVAR else SettingsStore.DESACTIVAR)
                "cambiar_pin" -> accion.value = PinFlow(SettingsStore.CAMBIAR)
                "formato" -> viewModel.llenarPantalla(opcionValue == "llenar")
                "margen_directo" -> viewModel.margenDirecto(opcionValue)
                "margen_vod" -> viewModel.margenPeliculas(opcionValue)
                "tamano_texto" -> viewModel.tamanoTexto(opcionValue)
                "subtitulos" -> viewModel.subtitulos(opcionValue)
                "sonido_hdmi" -> viewModel.sonidoHdmi(opcionValue == "si")
                "audio" -> viewModel.idiomaAudio(opcionValue)
                "tiempo" -> viewModel.mostrarTiempo(opcionValue == "si")
                "cartel" -> opcionValue.toLongOrNull()?.let { seg -> viewModel.cartel(seg * 1000) }
                "ciudad" -> { viewModel.limpiarCiudades(); accion.value = CityReset }
                "inactividad" -> opcionValue.toIntOrNull()?.let { minutos -> viewModel.inactividad(minutos) }
                "historial" -> viewModel.guardarHistorial(opcionValue == "si")
                "borrar_historial" -> accion.value = HistoryClear
                "borrar_cache" -> accion.value = CacheClear
                else -> Unit
            }
            Unit
        }
        11 -> {
            val onResult = target as (Any?) -> Any?
            val input = name as String
            val estado = state as MutableState<Any?>
            val resultado = p1 as b1.y_2
            // Stores the same value that decides the call below, so estado is already updated when
            // onResult receives the input.
            estado.value = resultado.b()
            if (resultado.b()) onResult(input)
            Unit
        }
        12 -> {
            val query = name as MutableState<Any?>
            val screen = target as MutableState<*>
            val buscada = state as MutableState<Any?>
            val texto = p1 as String
            // Writes the new text first, then copies consultaBuscada from the screen state as it
            // stands at this moment.
            query.value = texto
            buscada.value = (screen.value as SearchUiState).consultaBuscada
            Unit
        }
        13 -> {
            val owner = name as LifecycleOwner
            val clock = target as MutableState<*>
            val reloj = state as MutableState<*>
            // Same pattern as kind 7: observe the owner's lifecycle and return a disposer for that
            // observer.
            val observer = LifecycleCallback(clock, reloj, 2)
            owner.lifecycle.addObserver(observer)
            ObserverDisposer(owner, observer, 5)
        }
        14 -> {
            val owner = name as LifecycleOwner
            // Same registration pattern, with disposer kind 10.
            val racha = target as androidx.lifecycle.n_2
            val ahora = state as MutableState<*>
            val observer = LifecycleCallback(racha, ahora, 3)
            owner.lifecycle.addObserver(observer)
            ObserverDisposer(owner, observer, 10)
        }
        else -> {
            // The fallback adds the entry to entries before returning a DisposableAction over the
            // navigator, entry and entries.
            val entries = name as u0.q_2
            val entry = target as w3.j_2
            val navigator = state as x3.o_2
            entries.add(entry)
            DisposableAction(navigator, entry, entries, 3)
        }
    }
}
