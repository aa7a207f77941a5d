package app.devicekey

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.X509Certificate
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec

/**
 * La identidad del aparato + sus pruebas. Genera/usa la misma llave de siempre:
 * la identidad del aparato no cambia.
 */
object KeyAttestation {
    private const val LOG_TAG = "ETV_ATTEST"
    private const val IDENTITY_ALIAS = "etv_identidad_aparato"

    /**
     * Crea o usa la llave de identidad y entrega su clave pública, la cadena de
     * certificados y el nivel de seguridad. Si la llave ya existía y atesta, la
     * cadena se pide con el reto a una llave de un solo uso.
     * La llave privada nunca sale del llavero.
     */
    fun createAttestationBundle(challenge: ByteArray?): AttestationResult {
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val hadIdentity = store.containsAlias(IDENTITY_ALIAS)
        // True when the identity already existed; otherwise true only if it was created with the
        // challenge.
        val attested =
            if (!store.containsAlias(IDENTITY_ALIAS)) generateIdentityKey(challenge) else true

        // Cadena actual de la llave de identidad.
        val store2 = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Read from a freshly loaded store, so a key generated just above is visible.
        var chain =
            store2.getCertificateChain(IDENTITY_ALIAS)
                ?.filterIsInstance<X509Certificate>()
                .orEmpty()

        // A single certificate is self-signed and carries no attestation; more than one means an
        // attestation chain is present.
        val certificadoDeAtestacion = (attested && chain.size > 1)
        // Si la llave ya existía, su cadena no lleva este reto: se pide una nueva.
        if (hadIdentity && certificadoDeAtestacion) {
            // Llave de UN SOLO USO con el reto: su cadena sí lleva la atestación
            // de este reto.
            var attestChain: List<X509Certificate> = emptyList()
            try {
                // Clears any entry left under this alias so generation starts from no existing
                // key.
                deleteKey("etv_atestacion_de_un_uso")
                generateKey("etv_atestacion_de_un_uso", challenge)
                val s = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                attestChain = s.getCertificateChain("etv_atestacion_de_un_uso")
                    ?.filterIsInstance<X509Certificate>()
                    .orEmpty()
            } catch (e: Throwable) {
                // Sin atestación de este reto: se queda la cadena de la identidad.
                Log.w(LOG_TAG, "atestación de este reto no disponible: ${e.message}")
                // Any failure leaves the identity chain in place and the bundle is still returned.
                attestChain = emptyList()
            } finally {
                // La de un solo uso ya no hace falta. La de identidad NO se
                // reemplaza aquí.
                deleteKey("etv_atestacion_de_un_uso")
            }
            // The one-use chain is used only when it carries attestation; otherwise the identity
            // chain stays.
            if (attestChain.size > 1) chain = attestChain
        }

        val store3 = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The cast throws if the identity entry has no private key, so the whole call fails.
        val privateKey = store3.getKey(IDENTITY_ALIAS, null) as PrivateKey

        // Uses the stored identity certificate, whichever chain is returned.
        val certificate = store3.getCertificate(IDENTITY_ALIAS) as X509Certificate
        val claveDeIdentidad = (certificate.publicKey as ECPublicKey).encoded
        val publicKey = Base64.encodeToString(claveDeIdentidad, Base64.NO_WRAP)
        val certChain = chain.map { Base64.encodeToString(it.encoded, Base64.NO_WRAP) }
        // Nivel de seguridad real de la llave (hardware / strongbox).
        val securityLevel =
            try {
                val info =
                    KeyFactory.getInstance(privateKey.algorithm, "AndroidKeyStore")
                        .getKeySpec(privateKey, KeyInfo::class.java)
                // KeyInfo.securityLevel exists only from API 31; older versions only report inside
                // or outside secure hardware.
                if (Build.VERSION.SDK_INT >= 31) {
                    when (info.securityLevel) {
                        KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT ->
                            "trusted_environment"
                        KeyProperties.SECURITY_LEVEL_STRONGBOX -> "strong_box"
                        KeyProperties.SECURITY_LEVEL_SOFTWARE -> "software"
                        else -> "desconocido"
                    }
                } else {
                    @Suppress("DEPRECATION")
                    if (info.isInsideSecureHardware) "trusted_environment" else "software"
                }
            } catch (e: Throwable) {
                // A failure here only degrades the level to "desconocido"; the bundle is still
                // returned.
                Log.w(LOG_TAG, "nivelDeSeguridad() falló: ${e.message}")
                "desconocido"
            }
        return AttestationResult(publicKey, certChain, securityLevel)
    }

    /**
     * Firma el reto con la llave de identidad (SHA256withECDSA) y lo devuelve en
     * Base64; null si no hay llave o algo falla. La llave privada nunca sale del
     * llavero.
     */
    fun signChallenge(challenge: ByteArray): String? {
        return try {
            val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // A missing key or a non-private entry returns null without signing.
            val key = store.getKey(IDENTITY_ALIAS, null) as? PrivateKey ?: return null
            val signature = Signature.getInstance("SHA256withECDSA")
            signature.initSign(key)
            signature.update(challenge)
            Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "firmar() falló: ${e.message}")
            null
        }
    }

    /**
     * Crea una llave EC secp256r1 de firma en el llavero de Android. Con reto, la
     * llave se genera con atestación.
     */
    fun generateKey(alias: String, challenge: ByteArray?) {
        val generator =
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        val specBuilder =
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
            )
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
        // Without a challenge the key is still created, just without attestation.
        if (challenge != null) specBuilder.setAttestationChallenge(challenge)
        generator.initialize(specBuilder.build())
        generator.generateKeyPair()
    }

    fun deleteKey(alias: String) {
        // Errors are swallowed, and deleting an alias that does not exist is not an error.
        runCatching {
            val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            store.deleteEntry(alias)
        }
    }

    /** Public key (Base64) of the device identity, creating it first if needed. */
    fun getIdentityPublicKey(): String? {
        return try {
            val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            if (!store.containsAlias(IDENTITY_ALIAS)) {
                // A random 16-byte challenge lets the identity be attested even when no server
                // challenge is given.
                generateIdentityKey(SecureRandom().let { ByteArray(16).also(it::nextBytes) })
            }
            val store2 = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            (store2.getCertificate(IDENTITY_ALIAS) as? X509Certificate)
                ?.publicKey
                ?.encoded
                ?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "publicaDeIdentidad() falló: ${e.message}")
            null
        }
    }

    /**
     * Genera la llave de identidad; sin reto si el aparato/emulador no atesta.
     * Devuelve true si se creó con el reto.
     */
    fun generateIdentityKey(challenge: ByteArray?): Boolean {
        return try {
            generateKey(IDENTITY_ALIAS, challenge)
            true
        } catch (e: Throwable) {
            Log.w(LOG_TAG, "atestación no disponible (${e.message}); creo la llave sin reto")
            // Removes any partial entry before retrying without a challenge.
            deleteKey(IDENTITY_ALIAS)
            // If this retry throws, the exception reaches the caller.
            generateKey(IDENTITY_ALIAS, null)
            false
        }
    }

}
