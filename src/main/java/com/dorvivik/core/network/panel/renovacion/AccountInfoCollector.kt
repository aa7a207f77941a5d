/*
 * Turns each account-info emission into a single expiry-date string and hands it to the renewal
 * repository.
 */
package com.dorvivik.core.network.panel.renovacion

import com.dorvivik.core.network.panel.accountinfo.ClientAccountInfo
import com.dorvivik.core.network.panel.accountinfo.Expiry
import kotlinx.coroutines.flow.FlowCollector

internal class AccountInfoCollector(
    private val repository: RenovacionRepository
) : FlowCollector<ClientAccountInfo?> {
    override suspend fun emit(value: ClientAccountInfo?) {
        val exp = value?.expiry()
        // A null value, or any expiry other than Expiry.Date, passes null, which the repository
        // treats as no known expiry.
        repository.alCambiarLaCaducidad((exp as? Expiry.Date)?.atIso)
    }
}
