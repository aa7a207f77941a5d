/*
 * Holds one library entry read from JSON whose keys are the Spanish names given in the
 * SerializedName annotations.
 */
package app.account.ui

import com.google.gson.annotations.SerializedName

data class Dependency(
    @SerializedName("grupo") private val group: String,
    @SerializedName("nombre") val name: String,
    @SerializedName("version") private val version: String,
    @SerializedName("licencia") private val license: String,
    @SerializedName("url") private val url: String
) {
    /**
     * Joins group and name without the version, so grupo com.example and nombre lib give
     * com.example:lib.
     */
    fun getCoordinates(): String = "$group:$name"

    fun getLicense(): String = license

    fun getVersion(): String = version

    override fun toString(): String =
        "Dependencia(grupo=$group, nombre=$name, version=$version, licencia=$license, url=$url)"
}
