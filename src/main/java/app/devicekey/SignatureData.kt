/*
 * Holds an optional algorithm, version, timestamp and signature, printed under a short label.
 */
package app.devicekey

data class SignatureData(
    val alg: String?,
    val version: Int?,
    val timestamp: Long?,
    val sig: String?
) {
    override fun toString(): String = "Firma(alg=$alg, v=$version, at=$timestamp, sig=$sig)"
}
