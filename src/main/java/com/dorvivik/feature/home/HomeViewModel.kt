package com.dorvivik.feature.home

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.changelog.FileCacheStore
import app.devicekey.SecureStore
import app.devicekey.SessionTokenProvider
import app.devicekey.UpstreamConfigLoader
import app.flow.TmdbPreloadLauncher
import app.flow.UserPreferences
import app.home.state.HomeUiState
import app.schedule.PortadaStore
import app.settings2.UserSettingsRepository
import app.util.flujoDelTextoDelServicio
import app.vpn.VpnRepository
import com.dorvivik.core.model.UpstreamCategory
import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.BackgroundCatalogCacher
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.ContinueListDao
import com.dorvivik.core.network.cache.DiscoveryRepository
import com.dorvivik.core.network.cache.MemoriaDeCopias
import com.dorvivik.core.network.cache.RecuentoDelCatalogo
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.SeriesConNovedades
import com.dorvivik.core.network.cache.VodCacheEntity
import com.dorvivik.core.network.cache.WatchHistoryDao
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.accountinfo.Expiry
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb
import com.dorvivik.core.network.weather.WeatherRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val upstreamRepository: UpstreamRepository,
    private val vpnRepository: VpnRepository,
    private val userPrefs: UserPreferences,
    private val credentialsProvider: UpstreamConfigLoader,
    private val cacheDao: CatalogCacheDao,
    private val discovery: DiscoveryRepository,
    private val watchHistoryDao: WatchHistoryDao,
    private val backgroundSyncManager: BackgroundSyncManager,
    private val clasificacion: ClasificacionDelCatalogo,
    private val catalogCacher: BackgroundCatalogCacher,
    private val tmdbPreloadLauncher: TmdbPreloadLauncher,
    private val accountInfoRepository: AccountInfoRepository,
    private val devicesRepository: DevicesRepository,
    private val broadcastRepository: BroadcastRepository,
    private val secureStore: SecureStore,
    private val sessionTokenProvider: SessionTokenProvider,
    private val weatherRepository: WeatherRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val continueListDao: ContinueListDao,
    private val novedades: SeriesConNovedades,
    private val portadaGuardada: PortadaStore,
    private val logoYFondo: LogoYFondoDeTmdb,
    private val novedadesDeVersion: FileCacheStore,
    private val memoriaDeCopias: MemoriaDeCopias,
    private val recuentoDelCatalogo: RecuentoDelCatalogo,
    private val renovacion: RenovacionRepository,
) : ViewModel() {

    private var sincronizacion: Job? = null
    private var vigilanciaDelInicio: Job? = null
    private var vigilanciaDelServicio: Job? = null

    /**
     * This is null until the IO load in init completes, and also when pendientes() itself yields
     * null.
     */
    private val _novedadesPendientes = MutableStateFlow<Long?>(null)
    val novedadesPendientes: StateFlow<Long?> = _novedadesPendientes.asStateFlow()

    val avisoDeRenovacion = renovacion.avisoAlAbrir

    // Momento de creación del modelo, en tiempo de reloj monótono.
    private val nacioEn = SystemClock.elapsedRealtime()

    /**
     * These are concurrent collections, so they can be read and written from coroutines running on
     * different dispatchers without extra locking.
     */
    private val tmdbDelInicio = ConcurrentHashMap<String, Pair<String?, String?>>()
    private val pidiendoTmdb: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val weatherSnapshot = weatherRepository.current
    val weatherEnabledFlow = userSettingsRepository.weatherEnabled

    /**
     * WhileSubscribed(5_000) keeps the upstream collection alive for 5 seconds after the last
     * collector leaves. A short gap, such as a configuration change, therefore does not restart
     * it. Collectors see null until the first text arrives.
     */
    val textoDelServicio: StateFlow<String?> = flujoDelTextoDelServicio(userSettingsRepository)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * The arguments are positional, so their order must match the HomeUiState constructor exactly.
     * Adding or reordering a field there means updating this list.
     */
    private val _uiState = MutableStateFlow(
        HomeUiState(
            true, null, "", "", false, false, Expiry.Unknown, Int.MAX_VALUE, null,
            emptyList(), emptyMap(), emptyList(), emptyList(), null, false, null, null, null,
            emptyList(), null, emptyList(), emptyList(), null, null, null, null, null, emptyList(),
        )
    )
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private var allLiveCategories: List<UpstreamCategory> = emptyList()
    private var allVodCategories: List<UpstreamCategory> = emptyList()
    private var allSeriesCategories: List<UpstreamCategory> = emptyList()
    private var excludedLiveCategoryIds: Set<String> = emptySet()
    private var excludedVodCategoryIds: Set<String> = emptySet()
    private var excludedSeriesCategoryIds: Set<String> = emptySet()

    init {
        // This runs on the main dispatcher and is independent of the other init work. A failure
        // here never blocks the rest of startup.
        viewModelScope.launch {
            try {
                renovacion.refrescarAlAbrir()
            } catch (_: Exception) {
                // El aviso de renovación es opcional: si algo va mal, la app
                // sigue abriéndose con normalidad.
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Novedades de la versión instalada que aún no se han mostrado.
            _novedadesPendientes.value = novedadesDeVersion.pendientes()
        }
        // Siembra la portada guardada para que el primer frame del inicio ya
        // la muestre, y precarga sus imágenes.
        portadaGuardada.b()?.let { (portada, esSerie) ->
            _uiState.update { it.copy(portada = portada, portadaEsSerie = esSerie) }
            precargarImagenesDe(portada, soloADisco = false)
        }
        // The classification and copy-memory loads are started separately, so neither one waits
        // for the other.
        viewModelScope.launch(Dispatchers.IO) {
            clasificacion.cargar()
        }
        viewModelScope.launch {
            memoriaDeCopias.cargar()
        }
        observeVpn()
        observeAccountInfo()
        cargarDispositivosDelMenu()
        viewModelScope.launch {
            tmdbPreloadLauncher.precargar()
        }
        loadProfileInfo()
        loadContent()
        launchBackgroundSync()
        vigilarCifras()
        viewModelScope.launch(Dispatchers.IO) {
            catalogCacher.start()
        }
        viewModelScope.launch(Dispatchers.IO) {
            continueListDao.limpiarAntiguos()
        }
        ensureWeatherSnapshotFresh()
    }

    private var candidatosPeli: List<VodCacheEntity> = emptyList()
    private var candidatosSerie: List<SeriesCacheEntity> = emptyList()

    // Carga las cifras del catálogo en el estado y devuelve cuándo caducan;
    // si falla, las borra del estado y devuelve null.
    suspend fun cargarCifras(): Long? {
        try {
            // Figures and their expiry come from a single call, so the three counts in the state
            // always belong to the same snapshot.
            val cifras = recuentoDelCatalogo.cifras()
            _uiState.update {
                it.copy(canales = cifras.canales, peliculas = cifras.peliculas, series = cifras.series)
            }
            return cifras.caducaEn
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // On failure the figures are cleared rather than left stale, and the null return tells
            // the caller there is no expiry to schedule against.
            _uiState.update { it.copy(canales = null, peliculas = null, series = null) }
            return null
        }
    }

    /**
     * This is public so the menu can refresh on demand. Each call launches its own IO refresh, and
     * overlapping calls are not merged.
     */
    fun cargarDispositivosDelMenu() {
        viewModelScope.launch(Dispatchers.IO) {
            devicesRepository.refrescar()
        }
    }
}
