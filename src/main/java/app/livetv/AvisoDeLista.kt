package app.livetv

/** Why the channel list is empty, with the texts of its dialog; [retry] is null when retrying can't help. */
enum class AvisoDeLista(val title: String, val message: String, val detail: String?, val retry: String?) {
    NO_SE_PUDO_CARGAR(
        "SIN CANALES",
        "No se ha podido cargar la lista de canales",
        "El proveedor no contesta. Se vuelve a intentar solo.",
        "Reintentar",
    ),
    SIN_CANALES(
        "SIN CANALES",
        "Tu línea no tiene canales en directo",
        null,
        null,
    ),
}
