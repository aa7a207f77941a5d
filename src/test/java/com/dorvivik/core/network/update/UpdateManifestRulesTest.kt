/*
 * Covers two stages of an update manifest. computeUpdateState picks UpToDate, Suggest or Force
 * from a saneado manifest, the running version code, the channel and the device kind.
 * FirmaDelManifiesto.verificar checks a separate signature document against the manifest bytes. In
 * every case here, saneado runs before the decision, so an APK it drops leaves nothing to offer.
 */
package com.dorvivik.core.network.update

import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateManifestRulesTest {
    /**
     * An APK with an https URL and a 64-character hash, the form that saneado keeps; its version
     * name follows its code.
     */
    private fun apk(vc: Long) = ApkInfo(vc, "1.$vc", "https://updates.example/app-$vc.apk", "ab".repeat(32))
    /**
     * The channel's version code and name are copied from its one APK, so the channel offers
     * exactly that APK. min defaults to 0, so nothing is forced below a minimum unless a test asks
     * for it.
     */
    private fun manifest(priority: String, min: Long = 0, apk: ApkInfo = apk(121)) = UpdateManifest(
        channels = mapOf("stable" to ChannelInfo(apk.versionCode, apk.versionName, min, priority, "notas", mapOf("genericTv" to apk))),
    ).saneado()

    @Test fun theChannelDecidesBetweenUpToDateSuggestAndForce() {
        // Running 121 equals the offer, so it is up to date. On beta there is no channel at all,
        // so that is up to date too.
        assertEquals(UpdateState.UpToDate, computeUpdateState(manifest("optional"), 121, "stable", "genericTv"))
        assertEquals(UpdateState.UpToDate, computeUpdateState(manifest("optional"), 120, "beta", "genericTv"))
        val suggest = computeUpdateState(manifest("recommended"), 120, "stable", "genericTv") as UpdateState.Suggest
        assertEquals(UpdatePriority.RECOMMENDED, suggest.priority)
        assertTrue(computeUpdateState(manifest("force"), 120, "stable", "genericTv") is UpdateState.Force)
        // Below the channel's minimum the update is forced whatever its priority.
        assertTrue(computeUpdateState(manifest("optional", min = 121), 120, "stable", "genericTv") is UpdateState.Force)
        // An APK that is not https or has no full SHA-256 is dropped, so there is nothing to offer.
        val bad = apk(121).copy(url = "http://updates.example/a.apk")
        assertEquals(UpdateState.UpToDate, computeUpdateState(manifest("force", apk = bad), 120, "stable", "genericTv"))
        assertEquals(UpdateState.UpToDate, computeUpdateState(manifest("force", apk = apk(121).copy(sha256 = "ab")), 120, "stable", "genericTv"))
    }

    @Test fun theStandInsManifestOffersAnUpdateButItsSignatureIsRefused() {
        // The server uses the stubs' TLS setup, and the manifest and its .sig are both read from
        // it as raw bytes.
        val server = stubs.UpdateServer(tls = stubs.StubServers.tls()).start()
        try {
            val bytes = java.net.URL("${server.baseUrl}/manifest.json").readBytes()
            val sig = java.net.URL("${server.baseUrl}/manifest.json.sig").readBytes()
            // Checked against the built-in key, the server's signature is refused as another
            // key's, yet the manifest can still be parsed below.
            assertEquals(FirmaDelManifiesto.Veredicto.Rechazada("firma de otra clave"), FirmaDelManifiesto.verificar(bytes, sig))
            // Unsigned as it is, what it offers reads as an update of the running version.
            val parsed = com.google.gson.Gson().fromJson(String(bytes), UpdateManifest::class.java).saneado()
            assertTrue(computeUpdateState(parsed, 120, "stable", "genericTv") is UpdateState.Suggest)
        } finally {
            server.stop()
        }
    }

    @Test fun aManifestSignedWithAnyOtherKeyIsRefused() {
        val bytes = """{"channels":{}}""".toByteArray()
        // A fresh P-256 key is generated on each run to sign the bytes, so no key kept in the code
        // can match it.
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        val sig = Signature.getInstance("SHA256withECDSA").apply { initSign(pair.private); update(bytes) }.sign()
        val ownKey = Base64.getEncoder().encodeToString(pair.public.encoded)
        // doc builds the signature document: alg, the key id under clave, and the Base64 signature
        // under firma.
        fun doc(kid: String?) = """{"alg":"ES256","clave":"$kid","firma":"${Base64.getEncoder().encodeToString(sig)}"}""".toByteArray()

        // The id names the signing key, but verificar without a key argument still refuses it as
        // another key.
        assertEquals(FirmaDelManifiesto.Veredicto.Rechazada("firma de otra clave"), FirmaDelManifiesto.verificar(bytes, doc(FirmaDelManifiesto.idDeLaClave(ownKey))))
        // Even naming a key in force, a signature from another key does not verify.
        val kid = FirmaDelManifiesto.idDeLaClave(FirmaDelManifiesto.CLAVE_DE_PRODUCCION)
        assertEquals(FirmaDelManifiesto.Veredicto.Rechazada("manifiesto modificado o firma rota"), FirmaDelManifiesto.verificar(bytes, doc(kid)))
        // With no signature document at all, the manifest is refused as sin firma.
        assertEquals(FirmaDelManifiesto.Veredicto.Rechazada("sin firma"), FirmaDelManifiesto.verificar(bytes, null))
        // The check itself works: the signing key accepts its own signature and no other bytes.
        assertEquals(FirmaDelManifiesto.Veredicto.Valida, FirmaDelManifiesto.verificar(bytes, doc(FirmaDelManifiesto.idDeLaClave(ownKey)), ownKey))
        // The same signature over different bytes is refused as modified.
        assertEquals(FirmaDelManifiesto.Veredicto.Rechazada("manifiesto modificado o firma rota"),
            FirmaDelManifiesto.verificar("""{"channels":{"x":{}}}""".toByteArray(), doc(FirmaDelManifiesto.idDeLaClave(ownKey)), ownKey))
    }
}
