package com.dorvivik.core.network.panel.accountinfo

/**
 * Estado del vencimiento de la cuenta, parseado de los campos crudos del POJO.
 */
sealed interface Expiry {
    /** La cuenta no tiene fecha de vencimiento. */
    data object Unlimited : Expiry
    /** No se conoce la fecha de vencimiento. */
    data object Unknown : Expiry
    /** Fecha conocida. [atIso] está en ISO-8601. */
    data class Date(val atIso: String) : Expiry
}
