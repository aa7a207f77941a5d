package com.dorvivik.core.network.panel.avisos

import com.dorvivik.core.common.telemetry.EtvLogEvent
import app.util.Content
import app.util.ContentCache
import app.util.ContentType
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Random

/**
 * Las reglas y los textos de los avisos, sin Android: a dónde va cada aviso, qué se hace
 * tras enviarlo, los rótulos que lee la pantalla y la clave con la que se recuerda un aviso.
 */
object ReglasDeAvisos {

    /** Qué pasa tras mandarle un aviso al panel. */
    enum class TrasEnviar {
        /** Sale de la cola: llegó, o el panel lo rechazó de forma definitiva. */
        QUITAR,

        /** No sale: se guarda para otra vuelta (sin red, en mantenimiento o atascado). */
        GUARDAR_Y_PARAR,
    }

    /** A dónde cae una incidencia. */
    enum class Destino {
        /** Al panel, el aviso definitivo. */
        PANEL,

        /** A la telemetría: queda registrado, pero no aparece como aviso. */
        TELEMETRIA,

        /** No sale: el aviso está apagado del todo. */
        NINGUNO,
    }

    /** El texto del botón de aviso. */
    const val BOTON = "Notificar incidencia"

    /** Las condiciones que acompañan al botón. */
    const val CONDICIONES = "La notificación incluye los datos técnicos del error. El uso indebido de las notificaciones puede conllevar el bloqueo de esta función o del servicio."

    /** La espera más larga mientras el panel está en mantenimiento (6 h). */
    const val ESPERA_MAXIMA_DE_MANTENIMIENTO_MS = 21_600_000L

    /** La espera más corta tras retener un aviso (2 min). */
    const val ESPERA_MINIMA_MS = 120_000L

    /** Cuántos avisos caben en la cola. */
    const val MAXIMO_EN_COLA = 5

    const val TEXTO_ENVIADO = "Incidencia notificada al administrador"
    const val TEXTO_ENVIADO_DETALLE = ""
    const val TEXTO_EN_COLA = "Se notificará al administrador al volver la conexión cifrada."
    const val TEXTO_EN_COLA_TITULO = "Incidencia guardada"
    const val TEXTO_REGISTRADA = "Incidencia registrada"
    const val TEXTO_REGISTRADA_DETALLE = "Se ha guardado con los datos técnicos del error."

    /** A dónde va una incidencia: al panel cuando los avisos automáticos de su tipo están activos. */
    fun destino(config: ConfigDeAvisos?, tipo: TipoDeAviso): Destino = when {
        // Only an explicit false turns avisos off. A null config or a null activo reaches the next
        // check, which returns false for a null config, so the result is TELEMETRIA.
        config?.activo == false -> Destino.NINGUNO
        automaticoActivo(config, tipo) -> Destino.PANEL
        else -> Destino.TELEMETRIA
    }

    /** Si los avisos automáticos de este tipo están encendidos en la configuración. */
    fun automaticoActivo(config: ConfigDeAvisos?, tipo: TipoDeAviso): Boolean {
        // A null activo counts as on here. Only a null config or activo == false stops it.
        if (config == null || config.activo == false) return false
        // The automatic flag must be exactly true, so null counts as off.
        if (config.automaticos != true) return false
        return config.tipos?.get(tipo.clave)?.activo == true
    }

    /** Si este tipo de aviso está activo y tiene al menos un motivo para elegir. */
    fun tipoActivo(config: ConfigDeAvisos?, tipo: TipoDeAviso): Boolean {
        if (config == null || config.activo == false) return false
        // A type missing from the config is inactive.
        val delTipo = config.tipos?.get(tipo.clave) ?: return false
        return delTipo.activo == true && motivos(config, tipo).isNotEmpty()
    }

    /** Si se puede ofrecer la notificación ahora mismo. */
    fun notificacionDisponible(config: ConfigDeAvisos?, tipo: TipoDeAviso, bloqueadaPorMantenimiento: Boolean): Boolean =
        destino(config, tipo) != Destino.NINGUNO && !bloqueadaPorMantenimiento

    /** El panel no admite avisos (404/405). */
    fun elPanelNoLosTiene(codigo: Int): Boolean = codigo == 404 || codigo == 405

    /**
     * Qué hacer con un aviso según la respuesta del panel: sin respuesta, 401, 404, 405, 408,
     * 5xx y ciertos 409/429 lo guardan; los 2xx y el resto de 4xx lo quitan.
     */
    fun trasEnviar(codigo: Int?, motivo: String? = null): TrasEnviar = when {
        // With no response at all, the aviso is kept for another round.
        codigo == null -> TrasEnviar.GUARDAR_Y_PARAR
        codigo in 200..299 -> TrasEnviar.QUITAR
        // Sin clave por ahora; permiso que se cayó o red; reintentar luego.
        codigo == 401 || codigo == 404 || codigo == 405 || codigo == 408 -> TrasEnviar.GUARDAR_Y_PARAR
        // En mantenimiento el panel no graba; con otro motivo se quita.
        codigo == 409 -> if (motivo == MOTIVO_MANTENIMIENTO) TrasEnviar.GUARDAR_Y_PARAR else TrasEnviar.QUITAR
        // Un aviso repetido se quita; cualquier otro límite se conserva.
        codigo == 429 -> if (motivo == MOTIVO_REPETIDO) TrasEnviar.QUITAR else TrasEnviar.GUARDAR_Y_PARAR
        // Only the 4xx codes not matched above reach this branch. 401, 404, 405, 408, 409 and 429
        // must stay above it, or they would be removed instead of kept.
        codigo in 400..499 -> TrasEnviar.QUITAR
        else -> TrasEnviar.GUARDAR_Y_PARAR
    }

    /** El motivo que el panel manda cuando NO aceptó el aviso. Sirve para entender el rechazo sin inventar de más. */
    fun motivoDelProblema(cuerpo: String?): String? =
        cuerpo?.let { Regex("\"motivo\"\\s*:\\s*\"([a-z_]+)\"").find(it)?.groupValues?.get(1) }

    /** El panel rechazó el aviso por límite. */
    const val MOTIVO_LIMITE = "limite"

    /** El panel está en mantenimiento. */
    const val MOTIVO_MANTENIMIENTO = "mantenimiento"

    /** El panel ya recibió el mismo problema. */
    const val MOTIVO_REPETIDO = "repetido"

    /** El rótulo que ve el usuario cuando ya se alcanzó el límite diario. */
    const val TEXTO_LIMITE_DIARIO = "Has alcanzado el máximo de notificaciones de hoy"

    /** El rótulo que ve el usuario para cualquier otro rechazo. */
    const val TEXTO_RECHAZO_GENERICO = "No se ha podido notificar la incidencia. Inténtalo más tarde."

    /** Convierte un rechazo conocido en un mensaje entendible y nunca muestra un código técnico. */
    fun textoDelRechazo(codigo: Int): String = when (codigo) {
        // Only 429 has its own message. Every other code gets the generic one.
        429 -> TEXTO_LIMITE_DIARIO
        else -> TEXTO_RECHAZO_GENERICO
    }

    /**
     * La pausa mientras un aviso queda retenido en cola. Mantenimiento conoce la hora exacta
     * de retorno; fallos transitorios y cuotas se revisan de forma acotada sin insistir en cada pulso.
     */
    fun esperaTrasRetener(codigo: Int?, motivo: String?, hastaMs: Long?, ahoraMs: Long): Long = when {
        codigo == 409 && motivo == MOTIVO_MANTENIMIENTO ->
            ((hastaMs ?: 0L) - ahoraMs).coerceIn(ESPERA_MINIMA_MS, ESPERA_MAXIMA_DE_MANTENIMIENTO_MS)
        // A daily-limit rejection is checked again after one hour.
        codigo == 429 && motivo == MOTIVO_LIMITE -> 3_600_000L
        // Any other 429 waits only the minimum, 2 minutes.
        codigo == 429 -> ESPERA_MINIMA_MS
        // If the panel has no avisos endpoint, it is tried again after 24 h (86_400_000 ms).
        codigo == 404 || codigo == 405 -> 24 * 60 * 60_000L
        else -> 0L
    }

    /** Si el aviso sale de la cola según el estado y el motivo que devolvió el panel. */
    fun seQuitaTrasLaPuerta(estado: String?, motivo: String?): Boolean =
        estado == "enviado" || (estado == "rechazado" && motivo != MOTIVO_MANTENIMIENTO && motivo != MOTIVO_LIMITE)

    /** El resultado que se muestra cuando el aviso queda guardado en la cola. */
    fun enCola(config: ConfigDeAvisos?, referencia: String? = null, momento: Instant? = null): ResultadoDelAviso.EnCola {
        // A blank text from the config falls back to the built-in one.
        val texto = config?.textos?.enCola?.takeIf { it.isNotBlank() } ?: TEXTO_EN_COLA
        return ResultadoDelAviso.EnCola(TEXTO_EN_COLA_TITULO, texto, referencia, momento)
    }

    /** El resultado que se muestra cuando el aviso llegó al panel. */
    fun enviado(config: ConfigDeAvisos?, referencia: String? = null, momento: Instant? = null): ResultadoDelAviso.Enviado {
        val titulo = config?.textos?.enviado?.takeIf { it.isNotBlank() } ?: TEXTO_ENVIADO
        val detalle = config?.textos?.enviadoDetalle?.takeIf { it.isNotBlank() } ?: TEXTO_ENVIADO_DETALLE
        return ResultadoDelAviso.Enviado(titulo, detalle, referencia, momento)
    }

    /** El resultado que se muestra cuando la incidencia solo quedó registrada. */
    fun registrada(referencia: String?, momento: Instant?): ResultadoDelAviso.Enviado =
        ResultadoDelAviso.Enviado(TEXTO_REGISTRADA, TEXTO_REGISTRADA_DETALLE, referencia, momento)

    /** Descuenta un aviso de los que le quedan hoy a este tipo, sin bajar de cero. */
    fun restarUno(config: ConfigDeAvisos?, tipo: TipoDeAviso): ConfigDeAvisos? {
        if (config == null) return null
        val tipos = config.tipos ?: return config
        val actual = tipos[tipo.clave] ?: return config
        // A null count is treated as 0 and never goes below 0. For example 3 becomes 2, and 0
        // stays 0.
        val restantes = ((actual.restantesHoy ?: 0) - 1).coerceAtLeast(0)
        // Adding the pair replaces the entry for this type in a new map, and the rest of the
        // config is copied unchanged.
        return config.copy(tipos = tipos + (tipo.clave to actual.copy(restantesHoy = restantes)))
    }

    /**
     * Mete un aviso en la cola: reemplaza al que tenga el mismo contenido y motivo, lo marca
     * como encolado y deja como mucho [MAXIMO_EN_COLA].
     */
    fun encolar(cola: List<AvisoAEnviar>, aviso: AvisoAEnviar): List<AvisoAEnviar> {
        // An aviso with the same contenidoClave and motivo is removed first, so the same problem
        // never appears twice in the queue.
        val otros = cola.filterNot { it.contenidoClave == aviso.contenidoClave && it.motivo == aviso.motivo }
        // The new aviso goes at the end and take keeps the first five. With five others already
        // queued, the new one is the one cut.
        return (otros + aviso.copy(enCola = true)).take(MAXIMO_EN_COLA)
    }

    // ----------------------------------------------------------------------------------
    // El ALCANCE de una serie
    // ----------------------------------------------------------------------------------

    /** Los alcances que se ofrecen: siempre la serie entera; además la temporada y el episodio cuando se conocen. */
    fun alcancesDeSerie(objetivo: ObjetivoDeAviso): List<AlcanceDeSerie> = buildList {
        add(AlcanceDeSerie.TodaLaSerie)
        // A null or non-positive season offers only the whole series. An episode is offered only
        // together with a valid season.
        val t = objetivo.temporada?.takeIf { it > 0 }
        if (t != null) {
            add(AlcanceDeSerie.Temporada(t))
            objetivo.episodio?.takeIf { it > 0 }?.let { add(AlcanceDeSerie.Episodio(t, it)) }
        }
    }

    /** Cuál queda marcado de entrada: el más estrecho cuando se llegó desde un episodio. */
    fun alcancePorDefecto(objetivo: ObjetivoDeAviso): AlcanceDeSerie =
        if (objetivo.desdeEpisodio) alcancesDeSerie(objetivo).last() else AlcanceDeSerie.TodaLaSerie

    /** El nombre que se muestra en el panel, con el alcance ya escrito (`Nombre · T2` o `Nombre · T1·E7`). */
    fun nombre(objetivo: ObjetivoDeAviso, alcance: AlcanceDeSerie? = null): String {
        val base = objetivo.nombre
        // The 200 character cut is applied after the scope suffix, so a very long name can lose
        // its suffix.
        return when (alcance) {
            is AlcanceDeSerie.Temporada -> "$base · T${alcance.numero}"
            is AlcanceDeSerie.Episodio -> "$base · T${alcance.temporada}·E${alcance.numero}"
            else -> base
        }.take(200)
    }

    /** La clave estable de un aviso, con la que se recuerda para no repetirlo. */
    fun clave(objetivo: ObjetivoDeAviso, alcance: AlcanceDeSerie? = null): String {
        // Every character except letters, digits, '.', '_' and '-' is removed, and an id with
        // nothing left becomes "0". For example "12 34/x" becomes "1234x", so ids that differ only
        // in removed characters share a key.
        val tmdb = objetivo.id.filter { it.isLetterOrDigit() || it in "._-" }.ifBlank { "0" }
        return when (objetivo.tipo) {
            // Connection avisos always share one key whatever the id, so they replace each other
            // in the queue.
            TipoDeAviso.CONEXION -> "conexion:tunel"
            TipoDeAviso.SERIE -> when (alcance) {
                // La serie entera usa la clave sin alcance.
                is AlcanceDeSerie.TodaLaSerie, null -> "serie:$tmdb"
                is AlcanceDeSerie.Temporada -> "serie:$tmdb:t${alcance.numero}"
                is AlcanceDeSerie.Episodio -> "serie:$tmdb:t${alcance.temporada}:e${alcance.numero}"
            }
            else -> "${objetivo.tipo.clave}:$tmdb"
        }
    }

    /** La pregunta del selector. */
    fun preguntaDelAlcance(serie: AlcanceDeSerie): String = "ELIGE EL PROBLEMA"

    /** El rótulo de una opción del selector. */
    fun textoDelAlcance(serie: AlcanceDeSerie): String = when (serie) {
        AlcanceDeSerie.TodaLaSerie -> "Toda la serie"
        is AlcanceDeSerie.Temporada -> "Temporada ${serie.numero}"
        is AlcanceDeSerie.Episodio -> "Episodio ${serie.numero}"
    }

    // ----------------------------------------------------------------------------------
    // Las incidencias de error
    // ----------------------------------------------------------------------------------

    /** El nombre de una incidencia: el del contenido si se conoce; si no, el id de la pantalla. */
    fun nombreDe(i: IncidenciaDeError): String =
        (i.contenidoNombre?.takeIf { it.isNotBlank() } ?: i.pantalla.id).take(200)

    /** La clave de una incidencia: la del contenido si se conoce; si no, la de la pantalla. */
    fun claveDe(i: IncidenciaDeError): String =
        i.contenidoClave?.takeIf { it.isNotBlank() } ?: "servicio:${i.pantalla.id}"

    /** El evento de telemetría que deja una incidencia. */
    fun eventoDeTelemetria(i: IncidenciaDeError, referencia: String): String =
        "incidencia:${i.pantalla.id}:${i.tipo.clave}:$referencia"

    /** Si el aviso actual describe EXACTAMENTE el mismo título que un reporte de error, vale por ambos. */
    fun enPantallaSiEsDeEse(c: Content?, contenidoClave: String?): EnPantallaDelAviso? {
        val enPantalla = com.dorvivik.core.network.panel.avisos.ReglasDeAvisos.enPantalla(c)
            ?: return null
        // Only the type:id part is compared, so "serie:42:t1:e3" matches "serie:42". A key whose
        // prefix is not a title type gives null here and no match.
        val delError = contenidoClave?.let(::tituloDeLaClave) ?: return null
        return enPantalla.takeIf { tituloDeLaClave(it.clave) == delError }
    }

    // ----------------------------------------------------------------------------------
    // La REFERENCIA que viaja con cada aviso: una cadena corta para repetirle al soporte
    // ----------------------------------------------------------------------------------

    /**
     * Una referencia nueva: cuatro y cuatro caracteres con guion. El alfabeto deja fuera
     * 0, 1, I, L, O y U. 30 caracteres por casilla: ~6,6×10^11 combinaciones.
     */
    fun nuevaReferencia(azar: Random = SecureRandom()): String {
        // Each of the 8 positions is drawn from the 30 characters, giving 30^8 ≈ 6.56×10^11
        // references.
        val s = CharArray(8) { ALFABETO_DE_REFERENCIA[azar.nextInt(ALFABETO_DE_REFERENCIA.length)] }
        return String(s, 0, 4) + "-" + String(s, 4, 4)
    }

    /**
     * The alphabet holds only letters and digits, so it can go straight into a character class.
     * Being const, it is inlined even though it is declared further down.
     */
    private val FORMATO_DE_REFERENCIA = Regex("^[$ALFABETO_DE_REFERENCIA]{4}-[$ALFABETO_DE_REFERENCIA]{4}$")

    /** Si el texto tiene el molde de una referencia. */
    fun esReferencia(s: String?): Boolean = s != null && s.matches(FORMATO_DE_REFERENCIA)

    /**
     * La referencia que se usa tras mandar: la que dijo el panel; la propia solo si la
     * respuesta no la trae o no tiene el molde.
     */
    fun referenciaTrasEnviar(nuestra: String, respuesta: Map<String, Any?>?): String =
        (respuesta?.get("referencia") as? String)?.takeIf { esReferencia(it) } ?: nuestra

    /** La línea que sale por pantalla con la referencia y la hora; [zona] decide el huso del rótulo. */
    fun lineaDeReferencia(referencia: String, momento: java.time.Instant, zona: java.time.ZoneId = java.time.ZoneId.systemDefault()): String =
        "Ref. $referencia · ${DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(zona).format(momento)}"

    /** Los caracteres de una referencia. */
    const val ALFABETO_DE_REFERENCIA = "23456789ABCDEFGHJKMNPQRSTVWXYZ"

    /** Los motivos que ofrece la configuración para este tipo, sin los que vienen vacíos. */
    fun motivos(config: ConfigDeAvisos?, tipo: TipoDeAviso): List<MotivoDeAviso> {
        val deLaConfig = config?.tipos?.get(tipo.clave)?.motivos
        // A missing list counts as empty. Null entries, and motivos with a blank key or text, are
        // dropped, so tipoActivo is false when nothing remains.
        return (deLaConfig ?: emptyList())
            .filterNotNull()
            .filter { it.clave.isNotBlank() && it.texto.isNotBlank() }
    }

    /** La pantalla de las incidencias de todo el servicio. */
    const val PANTALLA_CORTES = "auto.cortes_intermitentes"

    /** Qué contenido hay en pantalla: su tipo, su clave y el nombre visible. */
    fun enPantalla(c: Content?): EnPantallaDelAviso? {
        if (c == null) return null
        // A year is used only if it is exactly four digits after trimming. Anything else is
        // ignored.
        val year = c.year?.trim()?.takeIf { it.matches(Regex("\\d{4}")) }
        val serieEp = if (c.isSerieEpisode) "t${c.season}:e${c.episode}" else null
        val clave = if (serieEp != null) "${c.type.prefix}:${c.id}:$serieEp" else "${c.type.prefix}:${c.id}"
        var visible = ContentCache.normalizeSpaces(c.name)
        when (c.type) {
            ContentType.PELICULA -> {
                // A title that already ends in "(year)" is not given the year a second time.
                if (year != null && !visible.endsWith("($year)"))
                    visible = "$visible ($year)".trim()
            }
            ContentType.SERIE -> if (c.isSerieEpisode) {
                // A blank episode title adds no " · " suffix.
                val episodio = ContentCache.normalizeSpaces(c.episodeTitle ?: "")
                    .takeIf { it.isNotEmpty() }?.let { " · $it" } ?: ""
                visible = "$visible · T${c.season}·E${c.episode}$episodio"
            }
            // Los canales se quedan con el nombre tal cual.
            ContentType.CANAL -> Unit
        }
        // The trim after the first cut removes a space the cut may have left at the end.
        return EnPantallaDelAviso(c.type.prefix, clave, visible.take(200).trim().take(200))
    }

    /** Saca el `tipo:id` de una clave, cortando ANTES de los segmentos de serie. */
    fun tituloDeLaClave(clave: String): String? =
        clave.split(":").takeIf {
            // A key needs at least two segments, a known title prefix and a non-empty id. For
            // example "conexion:tunel" gives null.
            it.size >= 2 && it[0] in TIPOS_DE_TITULO && it[1].isNotEmpty()
        }?.let { "${it[0]}:${it[1]}" }

    /** Los tipos de clave que identifican un título. */
    private val TIPOS_DE_TITULO = setOf("pelicula", "serie", "canal")

    // ----------------------------------------------------------------------------------
    // El REGISTRO de eventos que acompaña al aviso
    // ----------------------------------------------------------------------------------

    /** La ventana del registro: los eventos de los últimos 5 minutos. */
    const val REGISTRO_VENTANA_MS = 5L * 60_000L

    /** Cuántos eventos del registro se envían como mucho. */
    const val REGISTRO_MAXIMO = 50

    /** Los tipos de evento que viajan en el registro. */
    val TIPOS_DEL_REGISTRO = setOf("error", "net_error", "action", "timing", "crash", "anr")

    /**
     * Los eventos recientes que viajan con el aviso: solo los tipos del registro, dentro de
     * la ventana, con los campos pasados por [sanear] y recortados.
     */
    fun eventosDelRegistro(
        eventos: List<EtvLogEvent>,
        ahoraMs: Long,
        sanear: (String, String) -> String,
    ): List<EventoDelRegistro> =
        eventos
            .filter { it.kind in TIPOS_DEL_REGISTRO }
            .filter { evento ->
                val instante = instanteMs(evento.at) ?: return@filter false
                // A negative difference means the event is stamped after ahoraMs, and it is left
                // out. An event exactly 5 minutes old is still inside: ahora 1_000_000 and
                // instante 700_000 give 300_000.
                ahoraMs - instante in 0L..REGISTRO_VENTANA_MS
            }
            .take(REGISTRO_MAXIMO)
            .map { evento ->
                val campos = evento.fields.entries.joinToString(" ") { (key, value) ->
                    "$key=${sanear(key, value?.toString() ?: "")}"
                }
                // The kind is cut to 40 characters and the joined fields to 300 characters, after
                // sanear has run on each value.
                EventoDelRegistro(evento.at, evento.kind.take(40), campos.take(300))
            }

    /** El instante ISO en milisegundos, o null si no se puede leer. */
    private fun instanteMs(iso: String): Long? =
        runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull()
}
