package com.dorvivik.core.network.update

import com.google.gson.JsonParser
import okio.ByteString.Companion.decodeBase64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Verifica la firma del manifiesto de actualización.
 *
 * Dentro del `.apk` solo va la PARTE PÚBLICA de la clave, en texto plano, nunca la
 * privada. El `.sig` se descarga aparte junto al manifiesto.
 *
 * Algoritmo `ES256` (ECDSA P-256 con SHA-256). La clave pública llega en Base64 en
 * formato SubjectPublicKeyInfo DER y se decodifica con `X509EncodedKeySpec`.
 *
 * Hay dos claves EN VIGOR a la vez (`CLAVE_DE_PRODUCCION` y `CLAVE_DE_RESERVA`): un
 * manifiesto vale si lo firmó cualquiera de las dos.
 */
object FirmaDelManifiesto {

    /** Una de las dos claves EN VIGOR. */
    const val CLAVE_DE_PRODUCCION: String = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEmC4SlNLdFJdWPh43uPRxWdcrAj6jO+06AHo05/ELihaSlXHW/9exTXQrR6OWUSD8Migq224mGb9nfAvzTXwXWg=="

    /** La otra clave EN VIGOR: la reserva. */
    const val CLAVE_DE_RESERVA: String = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEVE0TvCDBezejv1CGCwwlYLghMFXcHyc7WPwFFJo+afZby2ijEmMm8FkNlkYZKEQKrjjqEnpERm0T/IFBwnMR0A=="

    /** Claves de prueba; vacía. */
    val CLAVES_DE_PRUEBA: List<String> = emptyList()

    /**
     * Las claves que este build acepta, elegidas en [configurar]. Hasta entonces vale
     * [CLAVES_DE_PRUEBA]; si está vacía, [clavesEnUso] cae a las claves EN VIGOR de
     * fábrica.
     */
    @Volatile
    private var claves: List<String> = CLAVES_DE_PRUEBA

    /**
     * La clave pública en su forma natural, para poder verificar una firma. Nunca lanza:
     * una clave que no se decodifica da `null`, y el llamador traduce ese `null` al
     * veredicto `Rechazada("sin clave")`.
     */
    private fun publica(claveB64: String): PublicKey? = runCatching {
        // The `!!` throws on input that is not Base64. `runCatching` turns that, and any
        // `KeyFactory` failure on a malformed or non-EC key, into `null`.
        val bytes = claveB64.trim().decodeBase64()!!.toByteArray()
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(bytes))
    }.getOrNull()

    /**
     * El identificador de cada clave: los 16 primeros caracteres hexadecimales del
     * SHA-256 de la clave decodificada. Es solo para saber qué clave firmó el
     * manifiesto, sin mandar la clave entera; por sí solo no prueba nada.
     */
    fun idDeLaClave(claveB64: String): String? =
        claveB64.trim().decodeBase64()?.sha256()?.hex()?.take(16)

    /**
     * Elige las claves para esta compilación: en `prueba`, la de laboratorio (y su
     * reserva) si se ha escrito; si no, las dos de fábrica.
     */
    fun clavesParaLaCompilacion(
        tipoDeCompilacion: String,
        claveDeLaboratorioB64: String,
        claveDeReservaDeLaboratorioB64: String = "",
    ): List<String> = when {
        // Lab keys apply only to a "prueba" build with a non-blank lab key. A lab reserve key on
        // its own does not count, and any other build type gets the factory pair.
        tipoDeCompilacion == "prueba" && claveDeLaboratorioB64.isNotBlank() ->
            listOf(claveDeLaboratorioB64, claveDeReservaDeLaboratorioB64)
                .filter { it.isNotBlank() }

        else -> listOf(CLAVE_DE_PRODUCCION, CLAVE_DE_RESERVA).filter { it.isNotBlank() }
    }

    /** Una sola, la de producción si no hay ninguna, cuando solo importa una. */
    fun claveParaLaCompilacion(
        tipoDeCompilacion: String,
        claveDeLaboratorioB64: String,
    ): String = clavesParaLaCompilacion(tipoDeCompilacion, claveDeLaboratorioB64)
        .firstOrNull() ?: CLAVE_DE_PRODUCCION

    /** Ajusta las claves en vigor de esta compilación. */
    fun configurar(
        tipoDeCompilacion: String,
        claveDeLaboratorioB64: String,
        claveDeReservaDeLaboratorioB64: String = "",
    ) {
        // Blank entries are already filtered out, so an empty list here makes `clavesEnUso` fall
        // back to the factory keys.
        claves = clavesParaLaCompilacion(
            tipoDeCompilacion, claveDeLaboratorioB64, claveDeReservaDeLaboratorioB64,
        )
    }

    /** Las claves configuradas o, si no hay ninguna, las dos de fábrica. */
    fun clavesEnUso(): List<String> {
        // Read the volatile field once so the empty check and the return see the same list, even
        // if `configurar` runs meanwhile.
        val claves = claves
        if (claves.isEmpty()) {
            return listOf(CLAVE_DE_PRODUCCION, CLAVE_DE_RESERVA).filter { it.isNotBlank() }
        }
        return claves
    }

    /**
     * La URL donde se descarga la firma de un manifiesto, a partir de la URL del
     * manifiesto: el mismo camino con `.sig`, puesto antes de la query o el fragmento.
     */
    fun urlDeLaFirma(urlDelManifiesto: String): String {
        // Cut at the first '?' or '#', or at the end if neither appears. For example,
        // "a/m.json?v=2" becomes "a/m.json.sig?v=2", and "a/m.json" becomes "a/m.json.sig".
        val split = urlDelManifiesto.indexOfAny(charArrayOf('?', '#')).takeIf { it >= 0 } ?: urlDelManifiesto.length
        val pathYSufijo = urlDelManifiesto.substring(0, split)
        // This keeps the separator and everything after it, so the query or fragment comes back
        // unchanged.
        val actualizacion = urlDelManifiesto.substring(split)
        return pathYSufijo + ".sig" + actualizacion
    }

    /**
     * Verifica el blob firmado contra [clavesEnUso]. [manifiesto] son los bytes
     * exactos descargados; [sig] el documento `.sig` en JSON.
     */
    fun verificar(manifiesto: ByteArray, sig: ByteArray?): Veredicto = verificar(manifiesto, sig, clavesEnUso())

    /** Verifica contra una sola clave. */
    fun verificar(manifiesto: ByteArray, sig: ByteArray?, claveB64: String): Veredicto =
        verificar(manifiesto, sig, listOf(claveB64).filter { it.isNotBlank() })

    /** Verifica contra una lista de claves en vigor; vale si la firma casa con la que indica `clave`. */
    fun verificar(manifiesto: ByteArray, sig: ByteArray?, claves: List<String>): Veredicto {
        // Blank keys are ignored. If none remain, no signature can match.
        val enVigor = claves.filter { it.isNotBlank() }
        if (enVigor.isEmpty()) return Veredicto.Rechazada("sin clave")
        // A null `.sig` and a zero-length one are both treated as no signature.
        if (sig == null || sig.isEmpty()) return Veredicto.Rechazada("sin firma")
        // The `.sig` is read as UTF-8. Malformed JSON, or JSON that is not an object, gives the
        // unreadable verdict.
        val doc = runCatching { JsonParser.parseString(sig.toString(Charsets.UTF_8)).asJsonObject }.getOrNull()
            ?: return Veredicto.Rechazada("firma ilegible")
        // A missing field or a non-string value leaves the field null instead of throwing.
        val alg = runCatching { doc.get("alg").asString }.getOrNull()
        val kidFirma = runCatching { doc.get("clave").asString }.getOrNull()
        val urlSegura = runCatching {
            doc.get("firma").asString
                .decodeBase64()
                ?.toByteArray()
        }.getOrNull()
        // Only ES256 is accepted. A `firma` that is absent, not Base64 or empty is rejected here,
        // before any key lookup.
        if (alg != "ES256" || urlSegura == null || urlSegura.isEmpty()) {
            return Veredicto.Rechazada("firma ilegible")
        }
        // El campo `clave` dice qué clave firmó; si no coincide con ninguna en vigor
        // (firma ajena o rota), se rechaza en seco.
        val claveQueFirmo = enVigor.firstOrNull { idDeLaClave(it) == kidFirma }
            ?: return Veredicto.Rechazada("firma de otra clave")
        // Una clave que no se decodifica da un veredicto en vez de lanzar.
        val publica = publica(claveQueFirmo) ?: return Veredicto.Rechazada("sin clave")
        // Signature bytes that ECDSA cannot parse make `verify` throw. `getOrDefault(false)` turns
        // that into the same rejection as a mismatch.
        return runCatching {
            Signature.getInstance("SHA256withECDSA").apply {
                initVerify(publica)
                // These must be the exact downloaded bytes. Any re-encoding changes the SHA-256
                // digest and verification fails.
                update(manifiesto)
            }.verify(urlSegura)
        }.getOrDefault(false)
            .let { coincide -> if (coincide) Veredicto.Valida else Veredicto.Rechazada("manifiesto modificado o firma rota") }
    }

    /** Resultado de verificar un manifiesto. */
    sealed class Veredicto {
        /** La firma casa con una de las claves en vigor. */
        object Valida : Veredicto()

        /** No hay firma válida: el manifiesto se desestima. */
        data class Rechazada(val motivo: String) : Veredicto()
    }
}
