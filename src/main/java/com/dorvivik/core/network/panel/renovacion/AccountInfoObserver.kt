/*
 * Collects the account-info flow into an AccountInfoCollector; run suspends until that flow ends
 * or is cancelled.
 */
package com.dorvivik.core.network.panel.renovacion

internal class AccountInfoObserver(
    private val repository: RenovacionRepository
) {
    suspend fun run() {
        repository.accountInfoRepository.observeAccountInfo().collect(AccountInfoCollector(repository))
    }
}
