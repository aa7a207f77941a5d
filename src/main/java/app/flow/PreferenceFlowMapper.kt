/*
 * Maps each value from an upstream flow to a derived value and passes it to a downstream
 * collector, using the mapping chosen once by the integer variant given at construction. Most
 * variants read one key from a Preferences snapshot, often putting a default in place of a missing
 * entry. Others filter values, turn UI state objects into pairs or Content records, or convert
 * Compose sizes and constraints into coil sizes. Each emit casts its input to the type its variant
 * expects, so an upstream of another type fails with a ClassCastException. Some variants drop
 * certain inputs, so the downstream can see fewer values than upstream sent.
 */
package app.flow

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Constraints
import androidx.datastore.preferences.core.Preferences
import app.channels.ChannelDetails
import app.home.state.HomeUiState
import app.livetv.LiveTvUiState
import app.player.PlaybackState
import app.player.PlayerUiState
import app.settings2.PreferenceKeys
import app.text.ServiceTextInfo
import app.util.Content
import app.util.ContentType
import coil.size.SizeResolver as DimensionResolver
import app.vpn2.StoredConfig
import app.vpn2.EstadoDescargaStore
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.roundToInt

/**
 * Collector that transforms every upstream value according to [variant]
 * and forwards the result to [downstream].
 */
class PreferenceFlowMapper(
    val downstream: FlowCollector<Any?>,
    val variant: Int,
) : FlowCollector<Any?> {

    private suspend fun emitWeatherLatitude(value: Any?) {
        downstream.emit((value as Preferences)[PreferenceKeys.weatherLat])
    }

    private suspend fun emitWeatherLongitude(value: Any?) {
        downstream.emit((value as Preferences)[PreferenceKeys.weatherLon])
    }

    /**
     * Only 60, 120 or 180 pass through; a missing entry or any other number becomes 180. For
     * example, a stored 90 emits 180.
     */
    private suspend fun emitInactivityInterval(value: Any?) {
        val minutes = (value as Preferences)[PreferenceKeys.inactivityKickMinutes]
            ?.takeIf { it in listOf(60, 120, 180) }
            ?: 180
        downstream.emit(minutes)
    }

    /**
     * A missing entry counts as enabled, so only an explicit false emits false.
     */
    private suspend fun emitSearchHistoryEnabled(value: Any?) {
        downstream.emit((value as Preferences)[PreferenceKeys.searchHistoryEnabled] ?: true)
    }

    private suspend fun emitCatalogTotalMovies(value: Any?) {
        downstream.emit((value as Preferences)[PreferenceKeys.catalogTotalMovies])
    }

    private suspend fun emitCatalogTotalSeries(value: Any?) {
        downstream.emit((value as Preferences)[PreferenceKeys.catalogTotalSeries])
    }

    /**
     * Dispatches on variant for each value; every branch emits at most once per call.
     */
    override suspend fun emit(value: Any?) {
        when (variant) {
            0 -> {
                val prefs = value as Preferences
                // Emits true only when a PIN is stored and is not blank, so a missing key or a
                // whitespace-only value both emit false.
                downstream.emit(!prefs[ParentalPinStore.parentalPinKey].isNullOrBlank())
            }
            1 -> {
                val prefs = value as Preferences
                downstream.emit(prefs[UserPreferences.userLocationKey].orEmpty())
            }
            2 -> {
                val prefs = value as Preferences
                downstream.emit(prefs[UserPreferences.profileNameKey].orEmpty())
            }
            3 -> {
                val prefs = value as Preferences
                // Comparing with true turns a missing entry into false instead of null.
                downstream.emit(prefs[UserPreferences.kidsProfileEnabledKey] == true)
            }
            4, 5, 6, 7 -> {
                // Only true values pass through.
                if (value as Boolean) {
                    downstream.emit(value)
                }
            }
            8 -> {
                // Each resolver's size() is awaited in list order, so one slow resolver delays the
                // whole list.
                val rows = value as List<DimensionResolver>
                downstream.emit(rows.map { it.size() })
            }
            9 -> {
                // An empty list emits null rather than emitting nothing.
                val row = (value as List<*>).lastOrNull() as DimensionResolver?
                downstream.emit(row?.size())
            }
            10 -> {
                if (value != null) {
                    downstream.emit(value)
                }
            }
            11 -> {
                val ch = value as ChannelDetails
                // Pair is source name first, then id.
                downstream.emit(ch.sourceName to ch.id)
            }
            12 -> {
                val state = value as LiveTvUiState
                val streamId = state.currentChannel?.streamId
                val name = state.currentChannel?.name
                // A missing channel or a stream id of zero or less gives null content, and that
                // null is still emitted; a missing name becomes an empty string.
                val content = streamId?.takeIf { it.toInt() > 0 }?.let { id ->
                    Content(ContentType.CANAL, id.toInt(), name ?: "")
                }
                downstream.emit(content)
            }
            13 -> {
                // The cast accepts null, so a null input emits false instead of failing.
                val mensaje = value as ServiceTextInfo?
                downstream.emit(mensaje != null)
            }
            14 -> {
                val state = value as HomeUiState
                // Emits the five fields in this fixed order; downstream code that reads by
                // position relies on it.
                downstream.emit(
                    listOf(*
                        arrayOf(
                            state.paraHoyProgramaTv,
                            state.paraHoyFlash,
                            state.paraHoyDocumental,
                            state.paraHoySerie,
                            state.portada,
                        )
                    )
                )
            }
            15 -> {
                val size = value as Size
                // Unspecified maps to the original size. Sizes under 0.5 on either side are
                // dropped. Otherwise each side is rounded, and an infinite or NaN side becomes
                // Undefined. For example, 120.5 by 80.2 becomes 121 by 80, and 99.6 by 0.4 emits
                // nothing.
                val resolved = if (size == Size.Unspecified) {
                    coil.size.Size.ORIGINAL
                } else if (size.width >= 0.5 && size.height >= 0.5) {
                    val width = size.width
                    val widthDimension = if (!width.isInfinite() && !width.isNaN()) {
                        coil.size.Dimension(size.width.roundToInt())
                    } else {
                        coil.size.Dimension.Undefined
                    }
                    val height = size.height
                    val heightDimension = if (!height.isInfinite() && !height.isNaN()) {
                        coil.size.Dimension(size.height.roundToInt())
                    } else {
                        coil.size.Dimension.Undefined
                    }
                    coil.size.Size(widthDimension, heightDimension)
                } else {
                    null
                }
                if (resolved != null) {
                    downstream.emit(resolved)
                }
            }
            16 -> {
                val constraints = value as Constraints
                // Zero constraints are dropped. A bounded side uses its maximum, and an unbounded
                // side becomes Undefined, so max width 300 with unbounded height gives 300 by
                // Undefined.
                val resolved = if (constraints.isZero) {
                    null
                } else {
                    val widthDimension = if (constraints.hasBoundedWidth) {
                        coil.size.Dimension(constraints.maxWidth)
                    } else {
                        coil.size.Dimension.Undefined
                    }
                    val heightDimension = if (constraints.hasBoundedHeight) {
                        coil.size.Dimension(constraints.maxHeight)
                    } else {
                        coil.size.Dimension.Undefined
                    }
                    coil.size.Size(widthDimension, heightDimension)
                }
                if (resolved != null) {
                    downstream.emit(resolved)
                }
            }
            17 -> {
                val snapshot = value as PlayerUiState
                val hasFallo = snapshot.state == PlaybackState.ERROR
                // Pairs the error flag with errorKind, and errorKind is passed on even when the
                // state is not an error.
                downstream.emit(hasFallo to snapshot.errorKind)
            }
            18 -> {
                val snapshot = value as PlayerUiState
                val kind = snapshot.contentType
                val contentId = snapshot.contentId
                val url = snapshot.streamUrl
                val title = snapshot.title
                val seriesName = snapshot.serieTitulo
                val posterUrl = snapshot.year
                val season = snapshot.temporada
                val episode = snapshot.episodio
                val episodeTitle = snapshot.tituloEpisodio
                // Only the kinds "live", "vod" and "series" build content. Any other kind, or an
                // id that does not qualify, emits null.
                val content = when (kind) {
                    "live" -> {
                        // Without an id, the numeric file name of the stream URL is used.
                        val streamId = contentId.takeIf { it > 0 } ?: run {
                            // Traced for a URL ending in /12345.ts?x=1: dropping the query gives a
                            // path ending in 12345.ts, the last segment is 12345.ts, and the base
                            // name 12345 is all digits, so the stream id is 12345. A name with
                            // letters or a value of zero yields no content.
                            val withoutQuery = url.substringBefore('?', url)
                            val lastSegment = withoutQuery.substringAfterLast('/', withoutQuery)
                            val baseName = lastSegment.substringBefore('.', lastSegment)
                            val digits = baseName.takeIf { name ->
                                name.isNotEmpty() && name.all { it.isDigit() }
                            }
                            digits?.toIntOrNull()?.takeIf { it > 0 }
                        }
                        streamId?.let { Content(ContentType.CANAL, it, title) }
                    }
                    "vod" -> contentId.takeIf { it > 0 }?.let {
                        Content(ContentType.PELICULA, it, title, posterUrl)
                    }
                    "series" -> contentId.takeIf { it > 0 }?.let {
                        // With a blank series name and a title "Show - Pilot", the name becomes
                        // "Show" and the episode title "Pilot". A title without " - " keeps the
                        // whole title as name and gives an empty episode title.
                        Content(
                            ContentType.SERIE,
                            it,
                            if (seriesName.isBlank()) title.substringBefore(" - ") else seriesName,
                            season = season,
                            episode = episode,
                            episodeTitle = if (episodeTitle.isBlank()) title.substringAfter(" - ", "") else episodeTitle,
                        )
                    }
                    else -> null
                }
                downstream.emit(content)
            }
            19 -> {
                val est = value as UpdateState
                // The mapping from update state to mode is left entirely to
                // ModoDeActualizacion.de.
                downstream.emit(ModoDeActualizacion.de(est))
            }
            20 -> {
                val prefs = value as Preferences
                val uri = prefs[EstadoDescargaStore.configUriKey] ?: ""
                val host = prefs[EstadoDescargaStore.configNameKey].orEmpty()
                // The first flag is true only when a non-blank URI is stored; a missing name
                // becomes an empty string.
                downstream.emit(StoredConfig(uri.isNotBlank(), uri, host))
            }
            21 -> {
                val prefs = value as Preferences
                // A missing profile falls back to "balanced"; a stored value is passed on without
                // checking it.
                downstream.emit(prefs[PreferenceKeys.liveTvBufferProfile] ?: "balanced")
            }
            22 -> {
                val prefs = value as Preferences
                downstream.emit(prefs[PreferenceKeys.weatherCity].orEmpty())
            }
            23 -> emitWeatherLatitude(value)
            24 -> emitWeatherLongitude(value)
            25 -> emitInactivityInterval(value)
            26 -> emitSearchHistoryEnabled(value)
            27 -> emitCatalogTotalMovies(value)
            28 -> emitCatalogTotalSeries(value)
            else -> {
                // Any variant outside 0 to 28, including a negative one, reads the channel total,
                // which may be null.
                val prefs = value as Preferences
                downstream.emit(prefs[PreferenceKeys.catalogTotalChannels])
            }
        }
    }
}
