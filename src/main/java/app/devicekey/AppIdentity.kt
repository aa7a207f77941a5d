package app.devicekey

/** Identidad de la app: nombre del paquete y huella de su firma. */
data class AppIdentity(val packageName: String, val signatureHash: String?) {
    /**
     * A null hash prints as "null".
     */
    override fun toString(): String =
        "Identidad(paquete=$packageName, huellaDeFirma=$signatureHash)"
}
