package app.schedule

/**
 * The sections of the home screen, in the order they are drawn; [label] names one in the logs.
 * The click handlers switch on the ordinal, so the order is part of the contract.
 */
enum class ActivationStatus(val label: String) {
    ACTUALIZACION("actualizacion"),
    FRANJA("franja"),
    PORTADA("portada"),
    ACCESOS("accesos"),
    EN_DIRECTO("en_directo"),
    EMPEZO("empezo"),
    SEGUIR("seguir"),
    REC_CINE("rec_cine"),
    REC_SERIES("rec_series"),
    PARA_HOY("para_hoy"),
}
