/*
 * Packs three unrelated settings callbacks into one function object. Each constructor fixes mode
 * and spreads its arguments over the same ten generic fields plus genres. invoke casts those
 * fields back to the types that mode's constructor stored. Field names do not describe their
 * contents, so the constructor for a given mode is the only guide to what a field holds. A cast
 * that does not match, including one on the argument p1, throws ClassCastException.
 */
package app.home.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.home.ui.SettingsSection
import app.home.ui.defaultSection
import app.settings.recalcularResultados
import com.dorvivik.app.RestoreSectionLambda
import com.dorvivik.feature.home.settings.ConfiguracionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Acciones de la configuración: guardar la posición de una sección (modo 0), enfocar una
 * sección (modo 1) o aplicar un cambio de PIN (modo 2).
 */
internal class ConfigActionLambda : (Any?) -> Unit {
    /**
     * Selects the branch in invoke. Only 0 and 1 have their own branches; any other value runs the
     * PIN branch.
     */
    val mode: Int
    /**
     * This is a shared slot. In modes 0 and 1 it holds the positions-by-section map, and in the
     * PIN mode it holds the ConfiguracionViewModel.
     */
    val state: Any?
    val flag: MutableState<Any?>
    /**
     * Holds idsBySection in mode 0, the possibly null savedName in mode 1 and the CoroutineScope
     * in the PIN mode.
     */
    val expanded: Any?
    val selected: Any?
    val positions: Any?
    val genres: List<Any?>
    /**
     * Holds the extra ArrayList in mode 0, focusIndex in mode 1 and the results list in the PIN
     * mode.
     */
    val scope: Any?
    val ids: Any?
    val cache: Any?
    val lock: Any?

    constructor(
        positionsBySection: SnapshotStateMap<SettingsSection, Int>,
        section: SettingsSection,
        idsBySection: SnapshotStateMap<SettingsSection, String>,
        items: List<Any?>,
        firstItems: List<Any?>,
        secondItems: List<Any?>,
        thirdItems: List<Any?>,
        fourthItems: List<Any?>,
        extraItems: ArrayList<Any?>,
        serializedState: MutableState<Any?>
    ) {
        // Mode 0 keeps both section maps, items and the five item lists that idForPosition needs.
        // flag is the state that receives the serialized string.
        mode = 0
        state = positionsBySection
        selected = section
        expanded = idsBySection
        genres = items
        ids = firstItems
        positions = secondItems
        cache = thirdItems
        lock = fourthItems
        scope = extraItems
        flag = serializedState
    }

    constructor(
        section: SettingsSection,
        focusedSection: MutableState<Any?>,
        savedName: String?,
        items: List<Any?>,
        coroutineScope: CoroutineScope,
        forceRestore: MutableState<Any?>,
        activeName: MutableState<Any?>,
        positionsBySection: SnapshotStateMap<SettingsSection, Int>,
        listState: p.c_2,
        focusIndex: k0.c1_2
    ) {
        // Mode 1 keeps the focus state in flag and the scope in ids. forceRestore, activeName, the
        // list state and focusIndex are stored for the restore launch.
        mode = 1
        selected = section
        flag = focusedSection
        expanded = savedName
        genres = items
        ids = coroutineScope
        positions = forceRestore
        cache = activeName
        state = positionsBySection
        lock = listState
        scope = focusIndex
    }

    constructor(
        viewModel: ConfiguracionViewModel,
        pinState: MutableState<Any?>,
        coroutineScope: CoroutineScope,
        queryState: MutableState<Any?>,
        resultsState: MutableState<Any?>,
        items: List<Any?>,
        results: ArrayList<Any?>,
        sections: List<Any?>,
        firstIndex: k0.c1_2,
        secondIndex: k0.c1_2
    ) {
        // The PIN mode keeps pinState in flag, and recalcularResultados receives it as its first
        // argument.
        mode = 2
        state = viewModel
        flag = pinState
        expanded = coroutineScope
        selected = queryState
        positions = resultsState
        genres = items
        scope = results
        ids = sections
        cache = firstIndex
        lock = secondIndex
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val positionsBySection = state as SnapshotStateMap<SettingsSection, Int>
                val section = selected as SettingsSection
                val idsBySection = expanded as SnapshotStateMap<SettingsSection, String>
                val firstItems = ids as List<Any?>
                val secondItems = positions as List<Any?>
                val thirdItems = cache as List<Any?>
                val fourthItems = lock as List<Any?>
                val extraItems = scope as ArrayList<Any?>
                // In this mode p1 is the new scroll position and must be an Int.
                val position = p1 as Int
                // The position is stored before the id lookup, so the section keeps an entry in
                // positionsBySection even when no id is found.
                positionsBySection.put(section, position)
                val savedIndex = idForPosition(genres, firstItems, secondItems, thirdItems, fourthItems, extraItems, section, position)
                // A null id removes any id saved earlier for the section, so the old id is never
                // paired with the new position.
                if (savedIndex != null) {
                    idsBySection.put(section, savedIndex)
                } else {
                    idsBySection.remove(section)
                }
                // Serializa "sección:posición:id" de cada sección, separadas por ';'
                val posiciones = positionsBySection.toMap()
                val idsGuardados = idsBySection.toMap()
                // Only sections present in positionsBySection are written, in that map's iteration
                // order. A section with no saved id gets an empty third part; for example,
                // position 4 with no id gives "name:4:".
                val serializado = posiciones.entries.joinToString(";") { (seccion, posicion) ->
                    "${seccion.name}:$posicion:${idsGuardados[seccion].orEmpty()}"
                }
                // The whole string is rebuilt from both maps on every call instead of being
                // patched for the single changed section.
                flag.value = serializado
            }
            1 -> {
                val section = selected as SettingsSection
                val savedName = expanded as String?
                val coroutineScope = ids as CoroutineScope
                val forceRestore = positions as MutableState<Any?>
                val activeName = cache as MutableState<Any?>
                val positionsBySection = state as SnapshotStateMap<SettingsSection, Int>
                val listState = lock as p.c_2
                val focusIndex = scope as k0.c1_2
                val isFocused = p1 as Boolean
                // In this mode p1 is the focus flag and must be a Boolean. On gaining focus, the
                // section always becomes the value of flag, whether or not a restore follows.
                if (isFocused) {
                    flag.value = section
                    // forceRestore must hold a Boolean. When savedName is null, the section named
                    // by defaultSection(items) is the one that triggers a restore.
                    if ((forceRestore.value as Boolean) || section.name == (savedName ?: defaultSection(genres).name)) {
                        activeName.value = section.name
                        // activeName is updated before the launch, so it already names this
                        // section when the restore block runs.
                        coroutineScope.launch(
                            block = RestoreSectionLambda(positionsBySection, section, listState, focusIndex, forceRestore, null)
                        )
                    }
                } else if ((flag.value as SettingsSection?) == section) {
                    // Losing focus clears flag only while it still points at this section. A blur
                    // that arrives after another section took focus therefore leaves that newer
                    // focus in place.
                    flag.value = null
                }
            }
            else -> {
                val viewModel = state as ConfiguracionViewModel
                val coroutineScope = expanded as CoroutineScope
                val queryState = selected as MutableState<Any?>
                val resultsState = positions as MutableState<Any?>
                val results = scope as ArrayList<Any?>
                val sections = ids as List<Any?>
                val firstIndex = cache as k0.c1_2
                val secondIndex = lock as k0.c1_2
                // In this branch p1 is the PIN text and must be a String.
                val que = p1 as String
                viewModel.pinCambiado(que)
                // The view model receives the PIN first, and only then are the results
                // recalculated with pinState, the scope, query, results, lists and both indexes.
                recalcularResultados(flag, coroutineScope, queryState, resultsState, genres, results, sections, firstIndex, secondIndex)
            }
        }
    }
}
