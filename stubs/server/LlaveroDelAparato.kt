// Stand-in for the device's Android Keystore (the "AndroidKeyStore" JCA provider), which Robolectric does not
// have: an in-memory key store and an EC key pair generator that takes the app's KeyGenParameterSpec. Each key
// is a P-256 pair made in software, kept under its alias with a self-signed certificate (so no attestation
// chain: a single certificate, as on a device that does not attest). Tests register it with instalar() and take
// it away with quitar().
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.math.BigInteger
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.DERBitString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.Time
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers

class LlaveroDelAparato : Provider("AndroidKeyStore", "1.0", "stand-in for the device's Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Almacen::class.java.name)
        put("KeyPairGenerator.EC", Generador::class.java.name)
    }

    /** The keys of the device: alias → private key and its certificate. */
    private class Entrada(val privada: PrivateKey, val certificado: Certificate)

    class Almacen : KeyStoreSpi() {
        /**
         * The key handed back is a plain software EC key whose encoded form can be read, unlike
         * the Android Keystore, whose private keys give no encoded form.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entradas[alias]?.privada
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = entradas[alias]?.let { arrayOf(it.certificado) }
        override fun engineGetCertificate(alias: String): Certificate? = entradas[alias]?.certificado
        /**
         * Gives the time of the call, not when the key was made, unlike the Android Keystore,
         * which keeps each entry's creation date.
         */
        override fun engineGetCreationDate(alias: String): Date? = entradas[alias]?.let { Date() }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("keys are only made by the key pair generator")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("keys are only made by the key pair generator")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("keys are only made by the key pair generator")
        override fun engineDeleteEntry(alias: String) { entradas.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entradas.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in entradas
        override fun engineSize(): Int = entradas.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in entradas
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = entradas.entries.firstOrNull { it.value.certificado == cert }?.key
        /**
         * Both do nothing whatever stream is passed, whereas the Android Keystore refuses to store
         * to a stream and on load takes only a null stream.
         */
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
    }

    class Generador : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("the device's keys take a KeyGenParameterSpec")

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun generateKeyPair(): KeyPair {
            val alias = checkNotNull(spec) { "not initialized" }.keystoreAlias
            val par = KeyPairGenerator.getInstance("EC").apply { initialize(spec!!.algorithmParameterSpec) }.generateKeyPair()
            entradas[alias] = Entrada(par.private, autofirmado(par, alias))
            return par
        }

        private fun autofirmado(par: KeyPair, alias: String): Certificate {
            // The subject is CN=<alias>, and the spec's own certificate subject, serial and
            // validity are not used, unlike the Android Keystore, which writes them into the
            // certificate.
            val nombre = X500Name("CN=$alias")
            val algoritmo = AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256)
            val tbs = V3TBSCertificateGenerator().apply {
                setSerialNumber(ASN1Integer(BigInteger.ONE))
                setIssuer(nombre)
                setSubject(nombre)
                setStartDate(Time(Date(System.currentTimeMillis() - 86_400_000L)))
                setEndDate(Time(Date(System.currentTimeMillis() + 3_650L * 86_400_000L)))
                setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(par.public.encoded))
                setSignature(algoritmo)
            }.generateTBSCertificate()
            val firma = Signature.getInstance("SHA256withECDSA").run { initSign(par.private); update(tbs.encoded); sign() }
            val certificado = DERSequence(ASN1EncodableVector().apply { add(tbs); add(algoritmo); add(DERBitString(firma)) })
            return CertificateFactory.getInstance("X.509").generateCertificate(certificado.encoded.inputStream())
        }
    }

    companion object {
        private val entradas: MutableMap<String, Entrada> = Collections.synchronizedMap(LinkedHashMap())

        /** Registers the stand-in as the device's keystore (once), with no keys yet. */
        fun instalar() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(LlaveroDelAparato())
            entradas.clear()
        }

        /** Takes the stand-in away again, keys and all. */
        fun quitar() {
            Security.removeProvider("AndroidKeyStore")
            entradas.clear()
        }
    }
}
