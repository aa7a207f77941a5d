package app.flow

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Constraints
import androidx.datastore.preferences.core.Preferences
import app.channels.ChannelDetails
import app.collections.Lists
import app.home.state.HomeUiState
import app.settings2.PreferenceKeys
import app.text.ServiceTextInfo
import app.dimension.DimensionResolver
import app.vpn2.StoredConfig
import app.vpn2.StoredConfigKeys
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

    private suspend fun emitInactivityInterval(value: Any?) {
        // Only 60, 120 and 180 are accepted. A missing value or any other, such as 90, becomes
        // 180.
        val minutes = (value as Preferences)[PreferenceKeys.inactivityKickMinutes]
            ?.takeIf { it in listOf(60, 120, 180) }
            ?: 180
        downstream.emit(minutes)
    }

    private suspend fun emitSearchHistoryEnabled(value: Any?) {
        // A missing value defaults to enabled.
        downstream.emit((value as Preferences)[PreferenceKeys.searchHistoryEnabled] ?: true)
    }

    private suspend fun emitCatalogTotalMovies(value: Any?) {
        downstream.emit((value as Preferences)[PreferenceKeys.catalogTotalMovies])
    }

    private suspend fun emitCatalogTotalSeries(value: Any?) {
        downstream.emit((value as Preferences)[PreferenceKeys.catalogTotalSeries])
    }

    /**
     * Each variant casts the value to one fixed type, so a mismatched upstream throws
     * ClassCastException. Variants 10, 15 and 16 may skip an emission, and 4 to 7 skip it on
     * false, while the others emit for every value, even a null result.
     */
    override suspend fun emit(value: Any?) {
        when (variant) {
            0 -> {
                val prefs = value as Preferences
                // A missing or blank value counts as no PIN.
                downstream.emit(!prefs[ParentalPinStore.applicationKey].isNullOrBlank())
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
                // A missing value reads as false.
                downstream.emit(prefs[UserPreferences.kidsProfileEnabledKey] == true)
            }
            4, 5, 6, 7 -> {
                // Only true values pass through.
                if (value as Boolean) {
                    downstream.emit(value)
                }
            }
            8 -> {
                val rows = value as List<DimensionResolver>
                downstream.emit(rows.map { it.resolve() })
            }
            9 -> {
                // The result may be null, and then null is emitted.
                val row = d8.n_2.y0(value as List<*>) as DimensionResolver?
                downstream.emit(row?.resolve())
            }
            10 -> {
                // Nulls are filtered out here, unlike most variants.
                if (value != null) {
                    downstream.emit(value)
                }
            }
            11 -> {
                val ch = value as ChannelDetails
                downstream.emit(ch.sourceName to ch.id)
            }
            // Mode 12 (the live channel on screen as content) moved into LiveTvWatchdogLambda.
            13 -> {
                val mensaje = value as ServiceTextInfo?
                downstream.emit(mensaje != null)
            }
            14 -> {
                val state = value as HomeUiState
                // The list keeps the order shown, with portada last.
                downstream.emit(
                    Lists.fromArray(
                        arrayOf(
                            state.paraHoyPrograma,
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
                val resolved = if (size == Size.Unspecified) {
                    t5.g.c
                } else if (size.width >= 0.5 && size.height >= 0.5) {
                    val width = size.width
                    // An infinite width is not rounded, because roundToInt would clamp it to
                    // Int.MAX_VALUE.
                    val widthDimension = if (!width.isInfinite() && !width.isNaN()) {
                        t5.a_2(size.width.roundToInt())
                    } else {
                        t5.b_2.b
                    }
                    val height = size.height
                    val heightDimension = if (!height.isInfinite() && !height.isNaN()) {
                        t5.a_2(size.height.roundToInt())
                    } else {
                        t5.b_2.b
                    }
                    t5.g(widthDimension, heightDimension)
                } else {
                    null
                }
                if (resolved != null) {
                    downstream.emit(resolved)
                }
            }
            16 -> {
                val constraints = value as Constraints
                // Constraints with no available space emit nothing.
                val resolved = if (constraints.isZero) {
                    null
                } else {
                    // Unbounded maxWidth equals Constraints.Infinity, so it is read only when
                    // bounded.
                    val widthDimension = if (constraints.hasBoundedWidth) {
                        t5.a_2(constraints.maxWidth)
                    } else {
                        t5.b_2.b
                    }
                    val heightDimension = if (constraints.hasBoundedHeight) {
                        t5.a_2(constraints.maxHeight)
                    } else {
                        t5.b_2.b
                    }
                    t5.g(widthDimension, heightDimension)
                }
                if (resolved != null) {
                    downstream.emit(resolved)
                }
            }
            // Modes 17 and 18 (the player's error flag and its content) moved into PlayerSettingsWatchdog.
            19 -> {
                val est = value as UpdateState
                downstream.emit(ModoDeActualizacion.de(est))
            }
            20 -> {
                val prefs = value as Preferences
                val uri = prefs[StoredConfigKeys.hasImportedConfigKey] ?: ""
                val host = prefs[StoredConfigKeys.importedConfigUriKey].orEmpty()
                downstream.emit(StoredConfig(uri, host, uri.isNotBlank()))
            }
            21 -> {
                val prefs = value as Preferences
                // A missing value defaults to "balanced".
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
                // Every variant above 28 or below 0 lands here.
                val prefs = value as Preferences
                downstream.emit(prefs[PreferenceKeys.catalogTotalChannels])
            }
        }
    }
}
