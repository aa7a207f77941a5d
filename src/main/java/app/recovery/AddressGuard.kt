package app.recovery

/** Compares the tunnel address the panel sends with this device's. */
object AddressGuard {
    /** "10.0.0.2/32 " → "10.0.0.2"; blank → null. */
    fun normalize(address: String?): String? =
        address?.trim()?.substringBefore('/')?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }

    /** Runs [action] before the tunnel is taken down, when [condition] holds. */
    inline fun beforeTeardown(condition: () -> Boolean, action: () -> Unit) {
        if (condition()) action()
    }
}
