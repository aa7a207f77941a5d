package activation

import account.status.AccountChecker
import android.content.Context
import app.telemetry.EventQueue
import com.dorvivik.core.network.auth.BearerInterceptor
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.avisos.AvisosNetworkModule
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.linea.LineaNetworkModule
import com.dorvivik.core.network.panel.linea.LineaPorElPanel
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.puerta.PuertaNetworkModule
import androidx.test.core.app.ApplicationProvider
import app.devicekey.ClientIdLoader
import app.devicekey.DeviceIdentitySource
import app.devicekey.DeviceKeyManager
import app.devicekey.KeyAttestation
import app.devicekey.SecureStore
import app.devicekey.SessionManager
import app.devicekey.SignatureReader
import app.vpn.BooleanControl
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.AccountDataCleaner
import com.dorvivik.core.network.cache.BackgroundCatalogCacher
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.FichasQueFallan
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.cache.UserDataDatabaseModule
import com.dorvivik.core.network.central.CentralNetworkModule
import com.dorvivik.core.network.central.CentralRepository
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.PanelNetworkModule
import com.dorvivik.core.network.panel.PanelRepository
import com.dorvivik.core.network.panel.RutasDelPanel
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.seguridad.PresentacionAlPanel
import com.dorvivik.core.network.panel.seguridad.RetoDelPanel
import com.dorvivik.core.network.panel.seguridad.SeguridadNetworkModule
import com.dorvivik.core.network.panel.vpnpool.VpnPoolNetworkModule
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import com.dorvivik.core.network.update.InstallPermissionGate
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.feature.activation.ActivationSuccessViewModel
import com.dorvivik.feature.activation.ActivationViewModel
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import okhttp3.OkHttpClient
import vpn.ConnectionInfo
import vpn.VpnRepository
import vpn.VpnState

/**
 * Test-side: the activation view models built as the app's graph builds them, from the app's own classes,
 * until the graph (HiltAppComponent) comes into the build. Central is reached through the central.host setting.
 */
object GrafoDeActivacion {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val gson = Gson()
    val store get() = SecureStore(context)
    private val sesion get() = SessionManager(store, gson)
    private val identidad get() = DeviceKeyManager(store) { object : DeviceIdentitySource { override suspend fun fetchVpnStatus(): String? = null } }
    /** The app's client towards central and the panel, with its bearer interceptor. */
    private val cliente get() = OkHttpClient.Builder().addInterceptor(BearerInterceptor(sesion, identidad)).build()
    private val dao by lazy { CatalogCacheDatabaseModule.provideDao(CatalogCacheDatabaseModule.provideDatabase(context)) }
    private val upstream get() = UpstreamRepository(cliente)
    private val centralApi get() = CentralNetworkModule.provideCentralApiService(CentralNetworkModule.provideCentralRetrofit(cliente, gson))
    private val panelApi get() = PanelNetworkModule.providePanelApiService(PanelNetworkModule.providePanelRetrofit(cliente, gson))
    private val rutas get() = RutasDelPanel(context, store)

    private fun presentacion(): PresentacionAlPanel {
        val api = SeguridadNetworkModule.provideSeguridadApiService(SeguridadNetworkModule.provideSeguridadRetrofit(cliente, gson))
        return PresentacionAlPanel(context, api, store, SignatureReader(context), KeyAttestation, RetoDelPanel(api, store, rutas), rutas)
    }

    /** The catalogue sync is only reached once an account is provisioned. */
    private fun panelConfig(): PanelConfigRepository {
        lateinit var config: PanelConfigRepository
        config = PanelConfigRepository(
            context, panelApi, centralApi, store, sesion, upstream, AccountInfoRepository(context, gson), dao, gson,
            MarcaDelCatalogo(context) { error("no catalogue sync while activating") }, MantenimientosRepository(context, gson),
            { presentacion() }, { puerta(config) },
        )
        return config
    }

    private fun puerta(cuenta: PanelConfigRepository): PuertaDelPanel {
        val retrofit = PuertaNetworkModule.provideRetrofit(cliente, gson)
        val avisos = AvisosRepository(context, AvisosNetworkModule.provideAvisosApiService(BroadcastsNetworkModule.provideBroadcastsRetrofit(cliente, gson)), store, gson,
            MantenimientosRepository(context, gson), EventQueue(context, gson), identidad)
        return PuertaDelPanel(context, PuertaNetworkModule.provideApi(retrofit), store, identidad, KeyAttestation, gson,
            { avisos }, EventQueue(context, gson), { cuenta }, rutas)
    }

    /** The account checker of the account-state screens, as the graph builds it. */
    fun comprobador(): AccountChecker {
        val config = panelConfig()
        val linea = LineaPorElPanel(LineaNetworkModule.provideLineaApiService(BroadcastsNetworkModule.provideBroadcastsRetrofit(cliente, gson)), store, rutas)
        return AccountChecker(config, linea, TunelSinMontar, puerta(config))
    }

    fun activacion(): ActivationViewModel {
        val usuario = UserDataDatabaseModule.provideUserDataDatabase(context)
        val panelConfig = panelConfig()
        val limpieza = AccountDataCleaner(
            context, dao, UserDataDatabaseModule.provideWatchHistoryDao(usuario), UserDataDatabaseModule.provideContinueListDao(usuario),
            BackgroundCatalogCacher(upstream, dao, gson, BooleanControl(), ClasificacionDelCatalogo(dao, context), FichasQueFallan(context)),
            VpnPoolRepository(context, VpnPoolNetworkModule.provideVpnEndpointsApiService(VpnPoolNetworkModule.provideVpnPoolRetrofit(cliente, gson)), store, gson),
            panelConfig, emptySet(),
        )
        return ActivationViewModel(
            CentralRepository(centralApi, gson) { store }, store, sesion, identidad, panelConfig, limpieza,
            EtvReporteDeInstalacion(context) { ClientIdLoader(store, gson) },
        )
    }

    fun aprovisionamiento(): ActivationSuccessViewModel {
        val instalador = UpdateInstaller(context)
        return ActivationSuccessViewModel(
            store, gson, PanelRepository(panelApi, gson), TunelSinMontar, upstream, sesion, identidad, panelConfig(),
            instalador, InstallPermissionGate(instalador, store), presentacion(),
        )
    }

    /**
     * The app's tunnel (app.vpn2.TunnelController) is not in the build yet; provisioning reaches it only after
     * the panel's /activate accepts a code, which the licence stand-in never does, and the unlinked device's
     * check never mounts it, so here it is never mounted.
     */
    private object TunelSinMontar : VpnRepository {
        override val state: Flow<VpnState> = emptyFlow()
        override val status: Flow<ConnectionInfo> = emptyFlow()
        private fun nunca(): Nothing = error("the tunnel is mounted only after the panel accepts a code")
        override suspend fun connectTunnel(origen: String, reintento: Boolean) = nunca()
        override suspend fun disconnect() = nunca()
        override suspend fun refreshState() = nunca()
        override suspend fun clearConfig() = nunca()
        override suspend fun saveConfig(name: String, config: String) = nunca()
        override suspend fun validateAndSaveConf(text: String): Boolean = nunca()
        override suspend fun currentClientPublicKey(): String? = nunca()
    }
}
