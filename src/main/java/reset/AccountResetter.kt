package reset

/** Signs out: clears every store of the account, tells the panel and takes the tunnel down. */
interface AccountResetter {
    suspend fun resetAccount()
}
