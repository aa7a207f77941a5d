package app.home.state

import com.dorvivik.core.network.panel.accountinfo.Expiry

/**
 * Starts in the loading state with no error. expiry has no default, so every instance, including
 * the initial one, must be given one. The counts stay null until known, while expirationDaysLeft
 * defaults to 0.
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

    val liveChannels: List<ChannelXtreamItem> = emptyList(),
    val programas: Map<String, List<XMLTV>> = emptyMap(),
    val vodStreams: List<VodStream> = emptyList(),
    val seriesStreams: List<Series> = emptyList(),
    val portada: ContentRef? = null,
    val portadaEsSerie: Boolean = false,
    val cuantosCanales: Int? = null,
    val cuantasPeliculas: Int? = null,
    val cuantasSeries: Int? = null,

    val justStartedItems: List<ContinueWatchingItem> = emptyList(),

    val flashCine: FlashCineItem? = null,
    val recommendedMovies: List<VodStream> = emptyList(),
    val recommendedSeries: List<Series> = emptyList(),
    val documentary: DocumentalItem? = null,
    val paraHoyFlash: ContentRef? = null,
    val paraHoyDocumental: ContentRef? = null,
    val paraHoySerie: ContentRef? = null,
    val paraHoyProgramaTv: ContentRef? = null,

    val seguirViendo: List<PeliculaSegirVR> = emptyList()
)
