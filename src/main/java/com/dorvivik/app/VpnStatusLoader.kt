/*
 * Supplies the device identity as the VPN client's public key, read on the IO dispatcher.
 */
package com.dorvivik.app

import app.devicekey.DeviceIdentitySource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vpn.VpnRepository

class VpnStatusLoader(
    private val vpnRepository: VpnRepository
) : DeviceIdentitySource {
    /**
     * Any exception from the repository call yields null instead of propagating.
     */
    override suspend fun fetchVpnStatus(): String? = runCatching {
        withContext(Dispatchers.IO) {
            vpnRepository.currentClientPublicKey()
        }
    }.getOrNull()
}
