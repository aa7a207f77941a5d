/*
 * Builds a short device descriptor of at most 128 characters from the ABI list, word size, primary
 * ABI, SDK level and installer, and maps an installer package name to a short label. Both
 * functions are pure and share only the two constant filters.
 */
package app.telemetry

internal object ClientFingerprint {

    private val tokenPattern = Regex("^[a-z0-9_-]{1,16}$")
    private val supportedAbis = setOf("arm", "arm64", "x86", "x86_64")

    fun buildFingerprint(
        abis: List<String>,
        is64Bit: Boolean,
        primaryAbi: String?,
        androidSdk: Int,
        installer: String?
    ): String {
        // ABIs are lowercased and any that are not 1 to 16 of lowercase letters, digits,
        // underscore or hyphen are dropped, e.g. ["ARM64-v8a", "bad abi"] gives "arm64-v8a".
        val safeAbis = abis.map { it.lowercase() }.filter { tokenPattern.matches(it) }.joinToString(",")
            .ifBlank { "no_se_sabe" }
        val safePrimary = primaryAbi?.lowercase()?.takeIf { it in supportedAbis } ?: "no_se_sabe"
        val bits = if (is64Bit) 64 else 32
        val sdk = androidSdk.coerceIn(0, 99)
        return "a=$safeAbis;b=$bits;p=$safePrimary;s=$sdk;i=$installer".take(128)
    }

    fun installerOf(installer: String?, ownPackage: String?): String = when {
        installer.isNullOrBlank() -> "ninguno"
        installer == ownPackage -> "propia"
        installer == "com.android.vending" -> "google"
        installer == "com.amazon.venezia" -> "amazon"
        installer == "com.google.android.packageinstaller" ||
            installer == "com.android.packageinstaller" -> "instalador"
        installer == "com.esaba.downloader" -> "downloader"
        else -> "otro"
    }
}
