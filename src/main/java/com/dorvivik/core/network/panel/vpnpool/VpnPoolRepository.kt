package com.dorvivik.core.network.panel.vpnpool

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import com.dorvivik.core.network.panel.devices.DispositivoDesvinculado
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import app.devicekey.SecureStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

/**
 * Copia local de la lista de nodos VPN del panel.
 *
 * - [refresh] hace GET a `<panelUrl>/clients/me/vpn-endpoints` y guarda las entradas usables.
 * - [advanceToNext] pasa a la siguiente puerta de la lista (failover).
 * - [cachedList] entrega la lista guardada.
 *
 * Sin panelUrl / respuesta no-2xx / lista vacía / error → la caché queda intacta y se avisa
 * en el log.
 */
@Singleton
class VpnPoolRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: VpnEndpointsApiService,
    private val secureStore: SecureStore,
    private val gson: Gson,
) {
    private val listType = object : TypeToken<List<VpnPeerTarget>>() {}.type

    /**
     * La puerta activa de la lista (null si no hay lista). Si el índice guardado ya no
     * existe, la primera.
     */
    suspend fun currentTarget(): VpnPeerTarget? {
        val list = cachedList()
        if (list.isEmpty()) return null
        val stored = context.vpnPoolStore.data.first()[KEY_ACTIVE_INDEX] ?: 0
        return list.getOrNull(stored) ?: list.firstOrNull()
    }

    /** La lista guardada; vacía si no hay o no se puede leer. */
    suspend fun cachedList(): List<VpnPeerTarget> {
        val json = context.vpnPoolStore.data.first()[KEY_ENDPOINTS_JSON] ?: return emptyList()
        val list: List<VpnPeerTarget>? = try {
            gson.fromJson(json, listType)
        } catch (t: Throwable) {
            Log.w("WOLV_VPN_POOL", "caché ilegible: ${t.message}")
            return emptyList()
        }
        // Gson may return null, for example when the stored JSON is "null". That counts as no
        // list.
        return list ?: emptyList()
    }

    /** Milisegundos desde que se guardó la lista; null si nunca se guardó. */
    suspend fun cacheAgeMs(): Long? {
        val fetchedAt = context.vpnPoolStore.data.first()[KEY_FETCHED_AT_MS] ?: return null
        // Can be negative if the system clock moved back after saving.
        return System.currentTimeMillis() - fetchedAt
    }

    /**
     * Pasa a la siguiente puerta de la lista y la deja activa. null si hay menos de dos
     * servidores en la caché.
     */
    suspend fun advanceToNext(): VpnPeerTarget? {
        val list = cachedList()
        if (list.size < 2) {
            Log.w("WOLV_VPN_POOL", "failover imposible: solo ${list.size} servidor(es) en la caché")
            return null
        }
        var next = 0
        context.vpnPoolStore.edit { prefs ->
            val active = prefs[KEY_ACTIVE_INDEX] ?: 0
            // If nextPoolIndex gives no index, the active one is kept and written back unchanged.
            next = nextPoolIndex(active, list.size) ?: active
            prefs[KEY_ACTIVE_INDEX] = next
        }
        // The written index may lie outside the list, so it is read with getOrNull. In that case
        // null is returned even though the index was stored.
        val target = list.getOrNull(next) ?: return null
        Log.w(
            "WOLV_VPN_POOL",
            "FAILOVER → ${target.name} ${target.endpoint} (indice $next/${list.size - 1})",
        )
        return target
    }

    /** Vuelve a la primera puerta de la lista. null si no hay lista. */
    suspend fun resetToBest(): VpnPeerTarget? {
        if (cachedList().isEmpty()) return null
        context.vpnPoolStore.edit { it[KEY_ACTIVE_INDEX] = 0 }
        return currentTarget()
    }

    /**
     * Guarda la lista que vino en [cuerpo] y deja activa la puerta que [indice] elige
     * sobre los endpoints. null si no hay entradas usables o [indice] no elige ninguna.
     */
    suspend fun guardarDesdeLaPuerta(
        cuerpo: VpnEndpointsResponse,
        indice: (List<String>) -> Int?,
    ): VpnPeerTarget? {
        val targets = cuerpo.endpoints.orEmpty()
            .filter { it.isUsable() }
            .map { dto ->
                VpnPeerTarget(
                    vpnServerId = dto.vpnServerId ?: -1,
                    name = dto.name.orEmpty(),
                    endpoint = checkNotNull(dto.endpoint),
                    serverPublicKey = checkNotNull(dto.serverPublicKey),
                    allowedIps = dto.allowedIps?.takeIf(String::isNotBlank)
                        ?: "0.0.0.0/0",
                    addressCidr = cuerpo.addressCidr?.takeIf(String::isNotBlank),
                    presharedKey = cuerpo.presharedKey?.takeIf(String::isNotBlank),
                    mtu = cuerpo.mtu?.takeIf { it > 0 },
                    dns = cuerpo.dns?.filter(String::isNotBlank)?.takeIf { it.isNotEmpty() },
                    persistentKeepalive = cuerpo.persistentKeepalive?.takeIf { it > 0 },
                )
            }
        if (targets.isEmpty()) return null

        // indice receives only the endpoints, in the same order as targets. Its result is
        // therefore an index into targets.
        val elegido = indice(targets.map(VpnPeerTarget::endpoint)) ?: return null

        // The list, timestamp and active index change in one edit, so readers never see a new list
        // with an old index.
        context.vpnPoolStore.edit { prefs ->
            prefs[KEY_ENDPOINTS_JSON] = gson.toJson(targets, listType)
            prefs[KEY_FETCHED_AT_MS] = System.currentTimeMillis()
            // The chosen index is stored before targets[elegido] is read. indice must return a
            // value in 0 until targets.size.
            prefs[KEY_ACTIVE_INDEX] = elegido
        }
        val ancla = targets[elegido]
        Log.i(
            "WOLV_VPN_POOL",
            "lista de la PUERTA DEL PANEL guardada: ${targets.size} servidores, voy a " +
                "${ancla.name} ${ancla.endpoint}",
        )
        return ancla
    }

    /** Pide la lista al panel activo y la guarda, con la primera puerta como activa. */
    suspend fun refresh(): Boolean {
        val panelUrl = secureStore.getString("active_panel_url")
        if (panelUrl == null || panelUrl.isBlank()) {
            Log.w("WOLV_VPN_POOL", "sin panelUrl — no se pide la lista")
            return false
        }
        val url = panelUrl.trimEnd('/') + "/clients/me/vpn-endpoints"

        return try {
            val response = api.fetchEndpoints(url)
            if (!response.isSuccessful) {
                Log.w(
                    "WOLV_VPN_POOL",
                    "GET vpn-endpoints HTTP ${response.code()} — conservo la caché",
                )
                // The error body is read inside runCatching. A failure there still returns false
                // instead of reaching the outer catch.
                DispositivoDesvinculado.anotar(
                    response.code(),
                    runCatching { response.errorBody()?.string() }.getOrNull(),
                )
                return false
            }
            // Any 2xx clears the mark, even when the list then turns out empty and the cache is
            // kept.
            DispositivoDesvinculado.olvidar()
            val body = response.body()
            // A null body gives an empty list and the cache is kept.
            val targets = body?.endpoints.orEmpty()
                .filter { it.isUsable() }
                .map { dto ->
                    VpnPeerTarget(
                        vpnServerId = dto.vpnServerId ?: -1,
                        name = dto.name.orEmpty(),
                        endpoint = checkNotNull(dto.endpoint),
                        serverPublicKey = checkNotNull(dto.serverPublicKey),
                        allowedIps = dto.allowedIps?.takeIf(String::isNotBlank)
                            ?: "0.0.0.0/0",
                        addressCidr = body?.addressCidr?.takeIf(String::isNotBlank),
                        presharedKey = body?.presharedKey?.takeIf(String::isNotBlank),
                        mtu = body?.mtu?.takeIf { it > 0 },
                        dns = body?.dns?.filter(String::isNotBlank)?.takeIf { it.isNotEmpty() },
                        persistentKeepalive = body?.persistentKeepalive?.takeIf { it > 0 },
                    )
                }
            if (targets.isEmpty()) {
                Log.w("WOLV_VPN_POOL", "lista vacía o sin entradas usables — conservo la caché")
                return false
            }

            // La mejor de la lista anterior, solo para el log.
            val viejaMejor = cachedList().firstOrNull()?.endpoint

            context.vpnPoolStore.edit { prefs ->
                prefs[KEY_ENDPOINTS_JSON] = gson.toJson(targets, listType)
                prefs[KEY_FETCHED_AT_MS] = System.currentTimeMillis()
                // A refresh always makes the first entry active and drops any earlier failover
                // position.
                prefs[KEY_ACTIVE_INDEX] = 0
            }
            val mejor = targets.first()
            val cambio = if (viejaMejor != null && viejaMejor != mejor.endpoint) {
                " (antes $viejaMejor)"
            } else {
                ""
            }
            Log.w(
                "WOLV_VPN_POOL",
                "lista guardada: ${targets.size} servidores, mejor=${mejor.name} " +
                    "${mejor.endpoint}$cambio",
            )
            true
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Log.w("WOLV_VPN_POOL", "fallo pidiendo la lista (${t.message}) — conservo la caché")
            false
        }
    }

    /** Borra la lista (cambio de cuenta). */
    suspend fun clear() {
        // This removes every key in the store, including the active index and timestamp.
        context.vpnPoolStore.edit { it.clear() }
        Log.w("WOLV_VPN_POOL", "lista de nodos borrada (cambio de cuenta)")
    }
}
