/*
 * Keeps one ClientAccountInfo as Gson JSON in a Preferences DataStore, next to a local write time.
 * persistFromConfig reads the stored value through current(), overlays the non-null arguments and
 * writes only when the result differs. observeAccountInfo decodes the same key on every store
 * emission, and clear empties the whole store.
 */
package com.dorvivik.core.network.panel.accountinfo

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class AccountInfoRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) {

    /** Сохранить данные аккаунта, дополнив пустые поля сохранёнными. Если новое == старое — no-op. */
    suspend fun persistFromConfig(
        expiresAt: String?,
        maxConnections: Int?,
        expiryMode: String? = null,
        expiryAt: String? = null,
    ) {
        val current = current()
        // A null argument keeps the stored value, so no field can be reset to null here. For
        // example, stored maxConnections 5 with argument 3 gives 3, and with null it stays 5.
        // upstreamSyncedAt and fromUpstream are always carried over unchanged.
        val merged = ClientAccountInfo(
            maxConnections = maxConnections ?: current?.maxConnections,
            upstreamExpDate = expiresAt ?: current?.upstreamExpDate,
            upstreamSyncedAt = current?.upstreamSyncedAt,
            fromUpstream = current?.fromUpstream,
            expiryMode = expiryMode ?: current?.expiryMode,
            expiryAt = expiryAt ?: current?.expiryAt,
        )
        // Uses data-class equality, so an unchanged result leaves the timestamp alone too. With
        // nothing stored, merged is never equal to null, so the first call always writes.
        if (merged == current) return

        context.clientAccountInfoStore.edit {
            it[KEY_ACCOUNT_INFO_JSON] = gson.toJson(merged)
            // Set in the same edit transaction as the JSON, so both keys change together.
            it[KEY_SYNCED_AT_LOCAL_MS] = System.currentTimeMillis()
        }
    }

    /** Текущая инфа аккаунта; null, если её нет или JSON не разобрался. */
    suspend fun current(): ClientAccountInfo? {
        val json = context.clientAccountInfoStore.data.first()[KEY_ACCOUNT_INFO_JSON]
            ?: return null
        // Malformed JSON gives null instead of throwing.
        return runCatching { gson.fromJson(json, ClientAccountInfo::class.java) }.getOrNull()
    }

    /** Reactive поток инфы аккаунта. */
    fun observeAccountInfo(): Flow<ClientAccountInfo?> =
        context.clientAccountInfoStore.data.map { prefs ->
            prefs[KEY_ACCOUNT_INFO_JSON]?.let {
                runCatching { gson.fromJson(it, ClientAccountInfo::class.java) }.getOrNull()
            }
        }

    /** Стереть сохранённую инфу. */
    suspend fun clear() {
        context.clientAccountInfoStore.edit { it.clear() }
    }
}
