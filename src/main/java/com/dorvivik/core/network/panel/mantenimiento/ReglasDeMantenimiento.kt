package com.dorvivik.core.network.panel.mantenimiento

import com.dorvivik.core.network.panel.avisos.TipoDeAviso
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Reglas puras sobre los avisos de mantenimiento del panel: conversión desde
 * los DTO, a qué afecta cada franja, qué notificaciones bloquea y los textos
 * que se muestran.
 */
object ReglasDeMantenimiento {

    /** Etiqueta de una franja que ya ha empezado. */
    const val ETIQUETA = "MANTENIMIENTO"
    /** Etiqueta de una franja que todavía no ha empezado. */
    const val ETIQUETA_PROGRAMADO = "MANTENIMIENTO PROGRAMADO"
    const val TITULO_EN_CURSO = "Mantenimiento en curso"

    /**
     * All seven days are present, so getValue on a dayOfWeek cannot miss.
     */
    private val DIAS: Map<DayOfWeek, String> = mapOf(
        DayOfWeek.MONDAY to "lunes",
        DayOfWeek.TUESDAY to "martes",
        DayOfWeek.WEDNESDAY to "miércoles",
        DayOfWeek.THURSDAY to "jueves",
        DayOfWeek.FRIDAY to "viernes",
        DayOfWeek.SATURDAY to "sábado",
        DayOfWeek.SUNDAY to "domingo",
    )

    // region utilidades

    // Horas y minutos, sin segundos.
    private fun hora(tiempo: ZonedDateTime): String =
        "%02d:%02d".format(tiempo.hour, tiempo.minute)

    // Una fecha que no parsea se trata como si no existiera.
    private fun instante(texto: String?): Instant? = runCatching {
        // Any exception from Instant.parse becomes null.
        Instant.parse(texto!!)
    }.getOrNull()

    // endregion

    /**
     * Entre las franjas en curso que afectan a la sección, la que termina más
     * tarde, o null.
     */
    fun enCursoEnSeccion(
        lista: List<Mantenimiento>,
        s: SeccionDelServicio,
        ahora: Instant,
    ): Mantenimiento? =
        lista
            .filter { enCurso(it, ahora) && afectaASeccion(it, s) }
            .maxByOrNull { it.fin }

    /**
     * This is the half-open interval [inicio, fin). At exactly inicio the franja is in course, and
     * at exactly fin it is not. That leaves no gap with programado.
     */
    fun enCurso(m: Mantenimiento, ahora: Instant): Boolean =
        !ahora.isBefore(m.inicio) && ahora.isBefore(m.fin)

    /** Aún no ha arrancado. */
    fun programado(m: Mantenimiento, ahora: Instant): Boolean =
        ahora.isBefore(m.inicio)

    /**
     * Anything not before inicio, including a franja that has ended, gets ETIQUETA.
     */
    fun etiquetaDe(m: Mantenimiento, ahora: Instant): String =
        if (programado(m, ahora)) ETIQUETA_PROGRAMADO else ETIQUETA

    fun afectaASeccion(m: Mantenimiento, s: SeccionDelServicio): Boolean =
        when (m.alcance) {
            AlcanceDeMantenimiento.TODO -> true
            AlcanceDeMantenimiento.DIRECTO -> s == SeccionDelServicio.DIRECTO
            AlcanceDeMantenimiento.PELICULAS -> s == SeccionDelServicio.PELICULAS
            AlcanceDeMantenimiento.SERIES -> s == SeccionDelServicio.SERIES
            // Un mantenimiento de canales concretos no cubre una sección entera.
            AlcanceDeMantenimiento.CANALES -> false
        }

    /** Si la franja afecta al canal con ese streamId. */
    fun afectaAlCanal(m: Mantenimiento, streamId: String): Boolean =
        when (m.alcance) {
            // A DIRECTO franja covers every channel. PELICULAS and SERIES never cover a channel.
            AlcanceDeMantenimiento.TODO, AlcanceDeMantenimiento.DIRECTO -> true
            AlcanceDeMantenimiento.CANALES -> streamId in m.canales
            else -> false
        }

    /**
     * Entre las franjas en curso que afectan al canal, la que termina más
     * tarde, o null.
     */
    fun enCursoEnCanal(
        lista: List<Mantenimiento>,
        streamId: String,
        ahora: Instant,
    ): Mantenimiento? =
        lista
            .filter { enCurso(it, ahora) && afectaAlCanal(it, streamId) }
            .maxByOrNull { it.fin }

    /**
     * Hasta cuándo están bloqueadas las notificaciones de este contenido, o
     * null si no lo están.
     *
     * Se consideran el fin de cada franja en curso que bloquea avisos y afecta
     * al contenido, y el `hasta` de cada bloqueo de avisos vigente que lo
     * afecta. Gana el más lejano.
     */
    fun bloqueoDeNotificacion(
        lista: List<Mantenimiento>,
        avisos: List<BloqueoDeAvisos>?,
        tipo: TipoDeAviso,
        clave: String?,
        ahora: Instant,
    ): Instant? {
        val fuentes = buildList {
            lista
                .filter {
                    it.bloqueaAvisos && enCurso(it, ahora) &&
                        afectaANotificacion(it.alcance, it.canales.keys, tipo, clave)
                }
                .forEach { add(it.fin) }
            (avisos ?: emptyList()).forEach { bloqueo ->
                AlcanceDeMantenimiento.de(bloqueo.alcance)
                    ?.let { instante(bloqueo.hasta) }
                    ?.takeIf { ahora.isBefore(it) }
                    ?.takeIf {
                        // Only reached after the same conversion at the head of the chain returned
                        // a value, which is why the non-null assertion is used here.
                        afectaANotificacion(
                            AlcanceDeMantenimiento.de(bloqueo.alcance)!!,
                            bloqueo.canales ?: emptyList(), tipo, clave,
                        )
                    }
                    ?.let(::add)
            }
        }
        // The latest instant wins, and an empty list gives null. Example: a franja ending at 18:00
        // and a bloqueo until 20:00 give 20:00.
        return fuentes.maxOrNull()
    }

    /** Si un alcance cubre una notificación del tipo y clave dados. */
    fun afectaANotificacion(
        alcance: AlcanceDeMantenimiento,
        canales: Collection<String>,
        tipo: TipoDeAviso,
        clave: String?,
    ): Boolean = when (alcance) {
        AlcanceDeMantenimiento.TODO -> true
        // Besides channel notifications, DIRECTO covers any notification whose clave starts with
        // "servicio:directo.", whatever its tipo.
        AlcanceDeMantenimiento.DIRECTO -> tipo == TipoDeAviso.CANAL ||
                clave?.startsWith("servicio:directo.") == true
        AlcanceDeMantenimiento.PELICULAS -> tipo == TipoDeAviso.PELICULA
        AlcanceDeMantenimiento.SERIES -> tipo == TipoDeAviso.SERIE
        // La clave lleva el prefijo "canal:"; los streamId de la franja, no.
        AlcanceDeMantenimiento.CANALES ->
            tipo == TipoDeAviso.CANAL && clave != null &&
                canales.any { clave == "canal:$it" }
    }

    /** Convierte los DTO válidos, ordenados por inicio. */
    fun deLista(dtos: List<MantenimientoDto>?): List<Mantenimiento> =
        (dtos ?: emptyList()).mapNotNull(::de).sortedBy { it.inicio }

    /** null si el registro no es válido: sin id, alcance desconocido o fechas inválidas. */
    fun de(dto: MantenimientoDto?): Mantenimiento? {
        dto ?: return null
        // A blank id counts as missing.
        val id = dto.id?.takeIf { it.isNotBlank() } ?: return null
        val alcance = AlcanceDeMantenimiento.de(dto.alcance) ?: return null
        // A date that does not parse rejects the whole record, the same as a missing one.
        val inicio = dto.inicio?.let(::instante) ?: return null
        val fin = dto.fin?.let(::instante) ?: return null
        // Zero-length franjas are rejected as well as inverted ones.
        if (!fin.isAfter(inicio)) return null
        // Los canales sin stream_id se descartan; sin nombre, se usa el stream_id.
        val canales = (dto.canales ?: emptyList())
            .mapNotNull { canal ->
                val stream = canal.streamId?.trim()?.takeIf { it.isNotEmpty() }
                    ?: return@mapNotNull null
                // When a stream_id repeats, toMap keeps the name from the last entry.
                val nombre = canal.nombre?.trim()?.takeIf { it.isNotEmpty() } ?: stream
                stream to nombre
            }
            .toMap()
        // Un alcance de canales sin ningún canal no afecta a nada.
        if (alcance == AlcanceDeMantenimiento.CANALES && canales.isEmpty()) return null
        // The mensaje is trimmed, and null becomes empty. It is capped at 300 characters.
        return Mantenimiento(
            id = id,
            alcance = alcance,
            canales = canales,
            inicio = inicio,
            fin = fin,
            mensaje = dto.mensaje?.trim().orEmpty().take(300),
            bloqueaAvisos = dto.bloqueaAvisos != false,
        )
    }

    // region presentación

    /**
     * A qué afecta la franja. En un alcance de canales, sus nombres si los
     * hay.
     */
    fun nombreDelAlcance(m: Mantenimiento): String {
        if (m.alcance == AlcanceDeMantenimiento.CANALES) {
            val nombres = m.canales.values.joinToString(", ")
            // With an empty canales map, joinToString yields "", and the alcance name is used
            // instead.
            if (nombres.isNotBlank()) return nombres
        }
        return m.alcance.nombre
    }

    /**
     * Texto de la franja: alcance, plazo y, si lo hay, el mensaje, separados
     * por " · ".
     */
    fun textoDeLaFranja(
        m: Mantenimiento,
        ahora: Instant,
        zona: ZoneId = ZoneId.systemDefault(),
    ): String {
        // A franja that has not started shows its whole window. One in course or already over
        // shows only its end.
        val cuando = if (programado(m, ahora))
            ventanaTexto(m.inicio, m.fin, ahora, zona)
        else
            hastaTexto(m.fin, ahora, zona).replaceFirstChar { it.uppercase() }
        // Blank parts are dropped, so an empty mensaje leaves no trailing " · ".
        return listOf(nombreDelAlcance(m), cuando, m.mensaje)
            .filter { it.isNotBlank() }.joinToString(" · ")
    }

    /** Motivo del rechazo de una notificación durante un mantenimiento. */
    fun textoDelRechazo(fin: Instant, ahora: Instant, zona: ZoneId = ZoneId.systemDefault()): String =
        "$TITULO_EN_CURSO ${hastaTexto(fin, ahora, zona)}. No se admiten notificaciones de este contenido."

    /** Alcance y plazo en una línea. */
    fun lineaDeAlcance(m: Mantenimiento, ahora: Instant, zona: ZoneId = ZoneId.systemDefault()): String {
        val alcance = nombreDelAlcance(m)
        // hastaTexto starts in lower case for use inside sentences, so it is capitalised here.
        val plazo = hastaTexto(m.fin, ahora, zona).replaceFirstChar { it.uppercase() }
        return "$alcance · $plazo"
    }

    /** "hasta las 18:00", "hasta el martes a las 18:00" o "hasta el 05/03 a las 18:00". */
    fun hastaTexto(fin: Instant, ahora: Instant, zona: ZoneId = ZoneId.systemDefault()): String {
        val finLocal = fin.atZone(zona)
        val ahoraLocal = ahora.atZone(zona)
        // The comparisons use local dates in the given zone. Duration.toDays truncates, so 5 days
        // 23 hours counts as 5 and still shows the weekday.
        return when {
            finLocal.toLocalDate() == ahoraLocal.toLocalDate() -> "hasta las ${hora(finLocal)}"
            // A menos de seis días basta con el día de la semana.
            Duration.between(ahora, fin).toDays() < 6 -> "hasta el ${DIAS.getValue(finLocal.dayOfWeek)} a las ${hora(finLocal)}"
            else -> "hasta el %02d/%02d a las ${hora(finLocal)}".format(finLocal.dayOfMonth, finLocal.monthValue)
        }
    }

    /**
     * "De 02:00 a 03:30", "El martes de 02:00 a 03:30" o
     * "Del martes 02:00 al miércoles 08:00".
     */
    fun ventanaTexto(inicio: Instant, fin: Instant, ahora: Instant, zona: ZoneId = ZoneId.systemDefault()): String {
        val inicioLocal = inicio.atZone(zona)
        val finLocal = fin.atZone(zona)
        val hoy = ahora.atZone(zona).toLocalDate()
        return when {
            // A window crossing local midnight falls to the "Del ... al ..." form.
            inicioLocal.toLocalDate() == finLocal.toLocalDate() ->
                if (inicioLocal.toLocalDate() == hoy) "De ${hora(inicioLocal)} a ${hora(finLocal)}"
                else "El ${DIAS.getValue(inicioLocal.dayOfWeek)} de ${hora(inicioLocal)} a ${hora(finLocal)}"
            else -> "Del ${DIAS.getValue(inicioLocal.dayOfWeek)} ${hora(inicioLocal)} al ${DIAS.getValue(finLocal.dayOfWeek)} ${hora(finLocal)}"
        }
    }

    // endregion

    /** Las franjas que aún no han terminado. */
    fun vigentes(lista: List<Mantenimiento>, ahora: Instant): List<Mantenimiento> =
        lista.filter { ahora.isBefore(it.fin) }
}
