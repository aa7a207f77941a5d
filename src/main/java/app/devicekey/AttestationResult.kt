package app.devicekey

/**
 * What [KeyAttestation.createAttestationBundle] hands out, under the names its callers read:
 * [certificateChain] is the identity public key (Base64), [signature] the certificate chain
 * (Base64 each) and [challenge] the key's security level.
 */
data class AttestationResult(
    val certificateChain: String,
    val signature: List<String>,
    val challenge: String,
)
