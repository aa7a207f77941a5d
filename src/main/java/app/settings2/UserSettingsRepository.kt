package app.settings2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class UserSettingsRepository(
    private val context: Context
) : UserSettings {
    /**
     * The property initializers below read this, and the delegate returns the same store on every
     * access.
     */
    val dataStore: DataStore<Preferences>
        get() = context.userSettingsDataStore

    /**
     * Each flow maps a missing key to its default, so a fresh install reads false here.
     */
    private val flowOne = dataStore.data.map { it[PreferenceKeys.videoFillScreen] ?: false }
    private val flowTwo = dataStore.data.map { it[PreferenceKeys.protectPlaybackPref] ?: false }
    private val flowThree = dataStore.data.map { it[PreferenceKeys.etvProtectPlaybackPref] ?: false }
    private val flowFour = dataStore.data.map { it[PreferenceKeys.etvStreamQuality] ?: "auto" }
    private val flowFive = dataStore.data.map { it[PreferenceKeys.vodVideoQuality] ?: "auto" }
    private val flowSix = IndexedFlow(dataStore.data, 0)
    private val flowSeven = IndexedFlow(dataStore.data, 1)
    private val flowEight = IndexedFlow(dataStore.data, 2)
    private val flowNine = IndexedFlow(dataStore.data, 3)
    private val flowTen = dataStore.data.map { it[PreferenceKeys.etvAutoplayLastChannel] ?: true }
    private val flowEleven = dataStore.data.map { it[PreferenceKeys.vodRememberPosition] ?: true }
    private val flowTwelve = dataStore.data.map { it[PreferenceKeys.uhdRemuxEnabled] ?: true }
    private val flowThirteen = dataStore.data.map { it[PreferenceKeys.autoSelectAudioTrack] ?: true }
    private val flowFourteen = dataStore.data.map { it[PreferenceKeys.hideVodFillers] ?: false }
    /**
     * An unset scale reads as 1.0, meaning unscaled subtitles.
     */
    private val flowFifteen = dataStore.data.map { it[PreferenceKeys.subtitleFontScale]?.toFloat() ?: 1.0f }
    private val flowSixteen = dataStore.data.map { it[PreferenceKeys.selectedAudioDelay] ?: 0L }
    private val flowSeventeen = dataStore.data.map { it[PreferenceKeys.chalkboardFontSize]?.toInt() ?: 24 }
    private val flowEighteen = dataStore.data.map { it[PreferenceKeys.chalkboardTheme] ?: "classic" }
    /**
     * An unset URL reads as an empty string, never null.
     */
    private val flowNineteen = dataStore.data.map { it[PreferenceKeys.selectedLiveTVUrl].orEmpty() }

    // True once the fill-screen preference has been stored at least once.
    override suspend fun hasPreference(): Boolean {
        // first() takes only the current snapshot and ignores later changes.
        return dataStore.data.first()[PreferenceKeys.videoFillScreen] != null
    }

}
