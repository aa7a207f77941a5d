package com.dorvivik.feature.splash

import com.dorvivik.core.network.BackgroundSyncManager
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.MarcaDelCatalogo
import com.dorvivik.core.network.central.CentralNetworkModule
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.PanelNetworkModule
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient
import vpn.ConnectionInfo
import vpn.VpnRepository
import vpn.VpnState

/** The tunnel cannot run under Robolectric: this one reports the state it is given and records who asks it to connect. */
class TunelDePrueba(inicial: VpnState) : VpnRepository {
    val estado = MutableStateFlow(inicial)
    val conexiones = mutableListOf<String>()
    override val state = estado
    override val status = estado.map { ConnectionInfo("android", "app", true, "tunel", "", true, it, true, null, false, it == VpnState.Connected) }
    override suspend fun connectTunnel(origen: String, reintento: Boolean) { conexiones += origen }
    override suspend fun disconnect() {}
    override suspend fun refreshState() {}
    override suspend fun clearConfig() {}
    override suspend fun saveConfig(name: String, config: String) {}
    override suspend fun validateAndSaveConf(text: String) = true
    override suspend fun currentClientPublicKey(): String? = CuentaDePrueba.APARATO
}

/**
 * The app's panel config repository towards the panel stand-in, with the bearer client. The panel's key and the
 * device's presentation, which it sends in the background after a config, are left out.
 */
fun configDelPanel(dao: CatalogCacheDao, sincronizador: () -> BackgroundSyncManager): PanelConfigRepository {
    val gson = Gson()
    val context = CuentaDePrueba.context
    System.setProperty("central.host", CuentaDePrueba.central.host)
    return PanelConfigRepository(
        context,
        PanelNetworkModule.providePanelApiService(PanelNetworkModule.providePanelRetrofit(CuentaDePrueba.cliente(), gson)),
        CentralNetworkModule.provideCentralApiService(CentralNetworkModule.provideCentralRetrofit(OkHttpClient(), gson)),
        CuentaDePrueba.store, CuentaDePrueba.sesion, UpstreamRepository(OkHttpClient()), AccountInfoRepository(context, gson), dao, gson,
        MarcaDelCatalogo(context, dagger.Lazy(sincronizador)), MantenimientosRepository(context, gson),
        dagger.Lazy { error("left out") }, dagger.Lazy { error("left out") },
    )
}
