package app.devicekey

/** The panel session: its token and the panel host, read from the stored service config. */
interface SessionTokenProvider {
    suspend fun getSessionToken(): String?
    suspend fun getPanelHost(): String?
    suspend fun clearSession()
    suspend fun refreshSession()
}
