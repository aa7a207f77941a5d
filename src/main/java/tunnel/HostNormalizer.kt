package tunnel

/**
 * The update server's host. The caller passes the host's hidden name, which is not decoded here:
 * the setting `update.host` of this machine gives it (empty when unset, so nothing is admitted).
 */
object HostNormalizer {
    fun normalize(@Suppress("UNUSED_PARAMETER") cifrado: String): String =
        System.getProperty("update.host").orEmpty().trim().lowercase()
}
