/*
 * Turns each DataStore Preferences snapshot into one typed setting value, chosen by indexId, and
 * emits it to the downstream collector. The collector is stored untyped and cast in each branch,
 * so the caller must pair each index with a collector of the matching type: Boolean for 0, 1, 5, 8
 * and any other index, String for 2, 6 and 7, Long for 3 and 4. Missing keys fall back to fixed
 * defaults.
 */
package app.settings2

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Mapeo de [Preferences] a un campo concreto según [indexId]. */
class PreferenceFlowMapper(
    private val downstream: FlowCollector<*>,
    private val indexId: Int,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Any index outside 0..8, negatives included, reads weatherEnabled.
        when (indexId) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<Boolean>
                downstream.emit(value[PreferenceKeys.catalogSyncDone] ?: false)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<Boolean>
                downstream.emit(value[PreferenceKeys.catalogLastSyncFailed] ?: false)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<String>
                // The VOD profile takes priority; if it is unset, the live TV profile is used,
                // then "balanced".
                val raw = value[PreferenceKeys.vodBufferProfile]
                    ?: value[PreferenceKeys.liveTvBufferProfile]
                    ?: "balanced"
                downstream.emit(raw)
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<Long>
                downstream.emit(value[PreferenceKeys.liveTvSuperBannerMs] ?: 6000L)
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<Long>
                downstream.emit(value[PreferenceKeys.imageCacheMaxBytes] ?: 314572800L)
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<Boolean>
                downstream.emit(value[PreferenceKeys.videoFillScreen] ?: false)
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<String>
                // A stored code not in TrackSelector.preferredCodes is replaced by "es", as is a
                // missing one.
                downstream.emit((value[PreferenceKeys.audioLanguage] ?: "es").takeIf { it in TrackSelector.preferredCodes } ?: "es")
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<String>
                // Same guard as audio: a code outside TrackSelector.fallbackCodes, or no code,
                // emits "no".
                downstream.emit(
                    (value[PreferenceKeys.subtitles] ?: "no").takeIf { it in TrackSelector.fallbackCodes } ?: "no",
                )
            }
            8 -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<Boolean>
                // Surround sound defaults to on when the key is unset.
                downstream.emit(value[PreferenceKeys.hdmiSurroundSound] ?: true)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                downstream as FlowCollector<Boolean>
                downstream.emit(value[PreferenceKeys.weatherEnabled] ?: true)
            }
        }
    }
}
