/*
 * Describes an available update by version code and name, manifest location, channel and flavor.
 * The defaults are stable, genericTv and an empty priority.
 */
package app.account.ui

data class UpdateInfo(
    val versionCode: Long,
    val manifestUrl: String,
    val versionName: String,
    val channel: String = "stable",
    val flavor: String = "genericTv",
    val testOverridePriority: String = ""
) {
    /**
     * Mixes all six properties, the same ones the generated equals compares, so equal instances
     * keep equal hashes. The order differs from the declaration, and the arithmetic wraps on
     * overflow.
     */
    override fun hashCode(): Int {
        var result = manifestUrl.hashCode()
        result = result * 31 + channel.hashCode()
        result = result * 31 + flavor.hashCode()
        result = result * 31 + versionCode.hashCode()
        result = result * 31 + versionName.hashCode()
        result = result * 31 + testOverridePriority.hashCode()
        return result
    }

    override fun toString(): String =
        "DatosDeActualizacion(manifestUrl=$manifestUrl, channel=$channel, flavor=$flavor, versionCode=$versionCode, versionName=$versionName, testOverridePriority=$testOverridePriority)"
}
