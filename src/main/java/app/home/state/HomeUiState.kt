/*
 * Holds one immutable snapshot of what the home screen shows: profile and account status, the
 * live, movie and series catalogues, the featured cover, the daily picks and the continue-watching
 * row. Every field except expiry has a default, so a state can be built from an Expiry alone and
 * later ones derived with copy.
 */
package app.home.state

import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.panel.accountinfo.Expiry
import schedule.Broadcast

/**
 * A default-built state has loading true and error null, so it starts as a loading screen with
 * empty lists. The three counts stay null until set, which keeps "not yet known" apart from zero.
 */
data class HomeUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val profileName: String = "",
    val location: String = "",
    val isKidsProfile: Boolean = false,
    val vpnConnected: Boolean = false,

    val expiry: Expiry,
    val expirationDaysLeft: Int = 0,
    val menuDispositivos: String? = null,

    val liveChannels: List<UpstreamLiveStream> = emptyList(),
    val programas: Map<Int, List<Broadcast>> = emptyMap(),
    val vodStreams: List<VodCacheEntity> = emptyList(),
    val seriesStreams: List<SeriesCacheEntity> = emptyList(),
    val portada: HomeTitleItem? = null,
    val portadaEsSerie: Boolean = false,
    val cuantosCanales: Int? = null,
    val cuantasPeliculas: Int? = null,
    val cuantasSeries: Int? = null,

    val justStartedItems: List<JustStartedItem> = emptyList(),

    val flashCine: FlashCineItem? = null,
    val recommendedMovies: List<VodCacheEntity> = emptyList(),
    val recommendedSeries: List<SeriesCacheEntity> = emptyList(),
    val documentary: DocumentalItem? = null,
    val paraHoyFlash: HomeTitleItem? = null,
    val paraHoyDocumental: HomeTitleItem? = null,
    val paraHoySerie: HomeTitleItem? = null,
    val paraHoyProgramaTv: HomeTitleItem? = null,

    val seguirViendo: List<SeguirViendoItem> = emptyList(),
)
