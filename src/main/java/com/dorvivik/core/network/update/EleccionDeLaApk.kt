package com.dorvivik.core.network.update

/**
 * Elige qué APK se descarga para este aparato: la variante publicada para su
 * ABI en [ApkInfo.porAbi] o, si no corresponde, el APK completo.
 */
object EleccionDeLaApk {

    /** ABIs que admite cada carpeta de librerías nativas. */
    private val TIPOS_DE_LA_CARPETA = mapOf(
        "arm" to setOf("armeabi-v7a", "armeabi"),
        "arm64" to setOf("arm64-v8a"),
        "x86" to setOf("x86"),
        "x86_64" to setOf("x86_64")
    )

    data class Aparato(
        val es64: Boolean,
        val abis32: List<String>,
        val abis64: List<String>,
        val carpeta: String?,
        /** En modo seguro no se elige la variante por ABI. */
        val modoSeguro: Boolean = false
    )

    /** Variante por ABI que fue rechazada en una versión dada. */
    data class Rechazada(
        val versionCode: Long,
        val tipo: String
    )

    /** Formato `versionCode|tipo`. */
    fun rechazadaATexto(r: Rechazada): String = "${r.versionCode}|${r.tipo}"

    /**
     * Any malformed text yields null: a null input, no "|", a non-numeric code or a blank type.
     * Parts after the second are ignored, so "7|x86|z" reads as (7, "x86").
     */
    fun rechazadaDeTexto(t: String?): Rechazada? = runCatching {
        val partes = t!!.split("|")
        val versionCode = partes[0].toLong()
        val tipo = partes[1]
        require(tipo.isNotBlank())
        Rechazada(versionCode, tipo)
    }.getOrNull()

    /**
     * Qué tipo toma este aparato: la carpeta fija la arquitectura y se toma el
     * primer ABI del aparato que esa carpeta admite.
     */
    fun tipoDelProceso(a: Aparato): String? {
        // A null or unknown folder yields no type. The ABI list follows es64, so an "arm" folder
        // on a 64-bit device only matches if abis64 holds a 32-bit ARM ABI.
        val clase = TIPOS_DE_LA_CARPETA[a.carpeta ?: return null] ?: return null
        val propias = if (a.es64) a.abis64 else a.abis32
        return propias.firstOrNull { it in clase }
    }

    /** Aplica [elegir] al APK de un estado con actualización. */
    fun aplicar(estado: UpdateState, a: Aparato?, rechazada: Rechazada?): UpdateState = when (estado) {
        is UpdateState.UpToDate -> estado
        is UpdateState.Suggest -> estado.copy(apk = elegir(estado.apk, a, rechazada))
        is UpdateState.Force -> estado.copy(apk = elegir(estado.apk, a, rechazada))
    }

    /**
     * Devuelve el APK a descargar. Si hay una variante válida para el ABI del
     * aparato, distinta del completo y no rechazada en esta versión, se devuelve
     * esa variante con el tipo elegido y el completo adjunto; si no, el completo
     * sin tipo ni completo adjunto. En ambos casos lleva los bytes de librerías
     * del tipo elegido.
     */
    fun elegir(completa: ApkInfo, a: Aparato?, rechazada: Rechazada?): ApkInfo {
        val tipo = a?.let(::tipoDelProceso)
        // Zero or negative sizes count as undeclared, so they become null.
        val libsBytes = tipo?.let { completa.libsBytes?.get(it) }?.takeIf { it > 0L }
        // Se conservan los siete primeros campos; sin tipo y sin completo adjunto.
        val elegido = completa.copy(
            completa.component1(), completa.component2(), completa.component3(),
            completa.component4(), completa.component5(), completa.component6(),
            completa.component7(), null, libsBytes, null
        )
        // Even when it stops here, the full APK keeps the library bytes of the chosen type.
        if (a == null || tipo == null || a.modoSeguro) return elegido

        // Si ese tipo ya fue rechazado en esta versión, no insistir.
        if (rechazada != null &&
            rechazada.versionCode == completa.versionCode &&
            rechazada.tipo == tipo
        ) return elegido

        val pauta = completa.porAbi?.get(tipo) ?: return elegido
        // An invalid variant falls back to the full APK.
        if (!pauta.isValid) return elegido // variante inválida: queda el completo
        // Mismo sha: es el mismo APK.
        if (pauta.sha256.equals(completa.sha256, ignoreCase = true)) return elegido

        // The attached full APK carries no attached APK of its own, so conLaCompleta goes back
        // only one level. The sixth and seventh fields are cleared in the variant.
        return elegido.copy(
            elegido.component1(),
            elegido.component2(),
            pauta.url,
            pauta.sha256,
            pauta.sizeBytes,
            null,
            null,
            tipo,
            // Los bytes declarados por la variante, o si no los del completo.
            pauta.libsBytes?.takeIf { it > 0L } ?: libsBytes,
            // El completo viaja adjunto para poder volver a él.
            elegido
        )
    }

    /** Vuelve al APK completo adjunto, si el estado lleva uno. */
    fun conLaCompleta(estado: UpdateState): UpdateState = when (estado) {
        is UpdateState.Suggest ->
            estado.apk.completa?.let { estado.copy(apk = it) } ?: estado
        is UpdateState.Force ->
            estado.apk.completa?.let { estado.copy(apk = it) } ?: estado
        is UpdateState.UpToDate -> estado
    }
}
