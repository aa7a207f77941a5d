package com.dorvivik.core.network.panel.accountinfo

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Formateadores de texto para la información de la cuenta.
 *
 * Ningún formateador lanza una excepción si el ISO-8601 viene mal:
 * en ese caso devuelve `null`.
 */
object TextosDeCuenta {

    private val MESES = listOf(
        "ENE", "FEB", "MAR", "ABR", "MAY", "JUN",
        "JUL", "AGO", "SEP", "OCT", "NOV", "DIC",
    )

    /**
     * Any parse failure becomes null. Converting to zona can shift the day: 2026-09-14T02:00:00Z
     * is 13 SEP at UTC-5.
     */
    private fun fecha(iso: String, zona: ZoneId): LocalDate? =
        runCatching { Instant.parse(iso).atZone(zona).toLocalDate() }.getOrNull()

    /**
     * Devuelve el número de días que quedan hasta que expire la cuenta.
     * Devuelve NEGATIVO si ya expiró.
     *
     * Devuelve `null` si el ISO-8601 es inválido.
     */
    fun diasQuedan(iso: String, epochMillis: Long, zona: ZoneId = ZoneId.systemDefault()): Long? {
        val expira = fecha(iso, zona) ?: return null
        // Uses the same zone as the expiry so both dates share one calendar.
        val hoy = java.time.Instant.ofEpochMilli(epochMillis).atZone(zona).toLocalDate()
        // Counts calendar days between local dates. With today 12 SEP and expiry 14 SEP this gives
        // 2, the same day gives 0, and a past expiry gives a negative value.
        return ChronoUnit.DAYS.between(hoy, expira)
    }

    /** Formato corto "14 SEP". `null` si falla el parse. */
    fun fechaCorta(iso: String, zona: ZoneId = ZoneId.systemDefault()): String? {
        val d = fecha(iso, zona) ?: return null
        // monthValue runs 1 to 12, so subtracting 1 indexes MESES.
        return "${d.dayOfMonth} ${MESES[d.monthValue - 1]}"
    }

    /**
     * Formato largo "14 SEP 2026". `null` si falla el parse.
     */
    fun fechaLarga(iso: String, zona: ZoneId = ZoneId.systemDefault()): String? {
        val d = fecha(iso, zona) ?: return null
        return "${d.dayOfMonth} ${MESES[d.monthValue - 1]} ${d.year}"
    }

    /** Subtítulo del item del menú. */
    fun lineaDelMenu(expiry: Expiry): String = when (expiry) {
        is Expiry.Date -> fechaCorta(expiry.atIso)?.let { "Expira $it · Versión y sesión" }
            ?: "Versión y sesión"
        Expiry.Unlimited -> "Sin caducidad · Versión y sesión"
        else -> "Versión y sesión"
    }

    /** Título de la tarjeta del estado del servicio. */
    fun servicioTitulo(expiry: Expiry): String = when (expiry) {
        is Expiry.Date -> fechaLarga(expiry.atIso)?.let { "Expira el $it" } ?: "Servicio activo"
        Expiry.Unlimited -> "Sin fecha de caducidad"
        else -> "Servicio activo"
    }

    fun dispositivosEnUso(actual: Int?, maximo: Int?): String? {
        // No text when either count is missing or the maximum is not positive.
        if (actual == null || maximo == null || maximo <= 0) return null
        return "$actual de $maximo en uso"
    }
}
