/*
 * Runs one of two actions chosen by the constructor used, with the arguments kept in shared
 * untyped fields that invoke casts back for each variant. The constructor that takes the notice
 * type first gives variant 0, which reads the current content detail state and writes a notice
 * target into the result state. The int-state constructor gives variant 1, which records a section
 * key and, unless the result state holds true, moves the selection to the channel index. The casts
 * assume each state holds the type its variant expects, so a mismatch throws ClassCastException on
 * invoke.
 */
package app.catalog

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso
import com.dorvivik.core.network.panel.avisos.TipoDeAviso

/**
 * Action that either builds an [ObjetivoDeAviso] from the content detail state or
 * selects a section. State is captured in private fields at construction.
 */
class AvisoTargetAction private constructor(
    private val variant: Int,
    private val channelIndex: Int = 0,
    private val statusState: MutableState<Any?>,
    private val resultState: MutableState<Any?>,
    private val typeOrSelector: Any? = null,
    private val keyOrSelector: Any? = null,
) : () -> Unit {

    /**
     * Variant 1: typeOrSelector and keyOrSelector are int states that receive the selected index
     * and a reset value of -1.
     */
    constructor(
        channelIndex: Int,
        statusState: MutableState<*>,
        resultState: MutableState<*>,
        typeOrSelector: MutableIntState,
        keyOrSelector: MutableIntState,
    ) : this(
        1,
        channelIndex,
        statusState as MutableState<Any?>,
        resultState as MutableState<Any?>,
        typeOrSelector,
        keyOrSelector,
    )

    constructor(
        type: TipoDeAviso,
        channelIndex: Int,
        statusState: MutableState<*>,
        kind: String,
        resultState: MutableState<*>,
    ) : this(
        0,
        channelIndex,
        statusState as MutableState<Any?>,
        resultState as MutableState<Any?>,
        type,
        kind,
    )

    override operator fun invoke() {
        when (variant) {
            0 -> {
                val mode = typeOrSelector as TipoDeAviso
                val action = keyOrSelector as String
                // The channel index doubles as the target id, e.g. 42 becomes "42".
                val id = channelIndex.toString()
                val title = (statusState.value as ContentDetailUiState).title
                val poster = (statusState.value as ContentDetailUiState).poster
                val season = (statusState.value as ContentDetailUiState).resumeSeasonNumber
                // The resume season is only attached for series with a resume point.
                val value = ObjetivoDeAviso(
                    mode,
                    id,
                    title,
                    poster,
                    season.takeIf { action == "series" && (statusState.value as ContentDetailUiState).hasResumePoint && season > 0 },
                )
                resultState.value = value
            }
            else -> {
                val refreshed = "apartado:$channelIndex"
                statusState.value = refreshed
                // resultState must hold a Boolean here; when it is true only the section key
                // changes, e.g. index 3 writes "apartado:3" to statusState but leaves both int
                // states untouched.
                if (!(resultState.value as Boolean)) {
                    (typeOrSelector as MutableIntState).intValue = channelIndex
                    (keyOrSelector as MutableIntState).intValue = -1
                }
            }
        }
    }
}
