package com.dorvivik.core.network.update

/**
 * La guía del permiso de «instalar aplicaciones desconocidas»: por qué vía se concede, qué se le
 * dice al usuario, qué ruta del menú se le enseña y qué eventos de telemetría salen. Es lógica
 * pura: no toca APIs de Android.
 */
object InstallPermissionGuide {

    /** Por dónde se concede el permiso en este dispositivo. */
    enum class Via {

        /** La pantalla del sistema con un interruptor por app. */
        PANTALLA_POR_APP,

        /** Fire OS con permiso por app: se entra por «Instalar apps desconocidas». */
        FIRE_OS,

        /** El resto de dispositivos con permiso por app. */
        GENERICA,

        /** Antes del permiso por app y fuera de Fire TV: el interruptor global de orígenes desconocidos. */
        INTERRUPTOR_GENERAL,

        /** Antes del permiso por app en Fire TV: el interruptor global de las opciones para desarrolladores. */
        INTERRUPTOR_GENERAL_FIRE,
    }

    /** Lo que puede hacer el botón de la guía. */
    enum class Accion { ABRIR_AJUSTES }

    /** Deja pasar una sola emisión por proceso. */
    class EmisionUnicaPorProceso {
        private var emitido = false

        @Synchronized
        fun debeEmitir(): Boolean {
            if (emitido) return false
            emitido = true
            return true
        }
    }

    /** El texto del único botón de la guía. */
    const val BOTON = "Permitir"

    /** La primera frase, igual en todas las vías. */
    const val PRIMERA_FRASE = "Para poder actualizarse sola, DorviVik necesita tu permiso una vez."

    /** La segunda frase, igual en todas las vías. */
    const val AL_PULSAR = "Al pulsar «Permitir» se abren los ajustes:"

    /** [Via.FIRE_OS]: el paso hasta la lista de apps. */
    const val PASO_DEL_FIRE = "entra en «Instalar apps desconocidas»,"

    /** [Via.FIRE_OS]: el final de la explicación. */
    const val FINAL_DEL_FIRE =
        "elige DorviVik para que ponga ACTIVADO y vuelve atrás."

    /** [Via.PANTALLA_POR_APP] y [Via.GENERICA] desde [PRIMER_ANDROID_QUE_CIERRA_LA_APP]: sin el «vuelve atrás». */
    const val ENCIENDE_EL_INTERRUPTOR = "enciende el interruptor de DorviVik."

    /** Acompaña a [ENCIENDE_EL_INTERRUPTOR]: el sistema puede cerrar la app al cambiar el permiso. */
    const val SI_EL_DISPOSITIVO_CIERRA_LA_APP =
        "Si el dispositivo cierra la app, vuelve a abrirla y seguirá sola."

    /** [Via.PANTALLA_POR_APP] y [Via.GENERICA] antes de [PRIMER_ANDROID_QUE_CIERRA_LA_APP]. */
    const val ULTIMA_FRASE = "enciende ahí el interruptor de DorviVik y vuelve atrás."

    /** [Via.INTERRUPTOR_GENERAL] y [Via.INTERRUPTOR_GENERAL_FIRE]: el interruptor global y su aviso. */
    const val FINAL_DE_ANDROID_7 =
        "activa «Orígenes desconocidos», pulsa «Aceptar» en el aviso y vuelve atrás."

    const val EVENTO_CONCEDIDO = "permiso_instalacion:concedido"
    const val EVENTO_CONCEDIDO_TRAS = "permiso_instalacion:concedido_tras:"
    const val EVENTO_FALTA = "permiso_instalacion:falta"
    const val EVENTO_RETIRADO = "permiso_instalacion:retirado"

    /** Primera versión de Android (API) con el permiso por app. */
    const val PRIMER_ANDROID_CON_PERMISO_POR_APP = 26

    /** Desde esta versión de Android (API) el dispositivo puede cerrar la app al conceder el permiso. */
    const val PRIMER_ANDROID_QUE_CIERRA_LA_APP = 30

    const val SONDEO_CON_LA_PANTALLA_DELANTE_MS = 5_000L

    /** Lo que ofrece la guía: siempre, y sólo, abrir los ajustes. */
    fun acciones(via: Via, actualizacionPendiente: Boolean = false): List<Accion> = listOf(Accion.ABRIR_AJUSTES)

    /** El texto completo que se le muestra al usuario para esta vía. */
    fun explicacion(via: Via, sdk: Int): String = when (via) {
        Via.FIRE_OS -> "$PRIMERA_FRASE $AL_PULSAR $PASO_DEL_FIRE $FINAL_DEL_FIRE"
        Via.PANTALLA_POR_APP, Via.GENERICA ->
            if (sdk >= PRIMER_ANDROID_QUE_CIERRA_LA_APP)
                "$PRIMERA_FRASE $AL_PULSAR $ENCIENDE_EL_INTERRUPTOR $SI_EL_DISPOSITIVO_CIERRA_LA_APP"
            else
                "$PRIMERA_FRASE $AL_PULSAR $ULTIMA_FRASE"
        Via.INTERRUPTOR_GENERAL, Via.INTERRUPTOR_GENERAL_FIRE -> "$PRIMERA_FRASE $AL_PULSAR $FINAL_DE_ANDROID_7"
    }

    /** `true` si la explicación de esta vía termina con el aviso de que el dispositivo puede cerrar la app. */
    fun lineasEquilibradas(via: Via, sdk: Int): Boolean =
        explicacion(via, sdk).endsWith(SI_EL_DISPOSITIVO_CIERRA_LA_APP)

    /** La ruta del menú, para quien vuelve de los ajustes sin haber concedido el permiso. */
    fun rutaDelMenu(via: Via, sdk: Int): String = when (via) {
        Via.FIRE_OS ->
            "Ajustes → Mi Fire TV → Opciones para desarrolladores → Instalar apps desconocidas → DorviVik → ACTIVADO"
        Via.PANTALLA_POR_APP -> "${seguridadDeAndroidTv(sdk)} → DorviVik → Autorizadas"
        Via.GENERICA -> "${seguridadDeAndroidTv(sdk)} → DorviVik"
        Via.INTERRUPTOR_GENERAL -> "Ajustes → Seguridad y restricciones → Orígenes desconocidos → Activado"
        Via.INTERRUPTOR_GENERAL_FIRE ->
            "Ajustes → Mi Fire TV → Opciones para desarrolladores → Apps de origen desconocido → ACTIVADO"
    }

    /** El tramo de la ruta hasta la sección de seguridad, que cambia con la versión de Android TV. */
    private fun seguridadDeAndroidTv(sdk: Int): String = when {
        sdk <= 26 -> "Ajustes → Seguridad y restricciones → Orígenes desconocidos"
        sdk == 27 -> "Ajustes → Seguridad y restricciones → Fuentes desconocidas"
        sdk <= 29 -> "Ajustes → Preferencias del dispositivo → Seguridad y restricciones → Fuentes desconocidas"
        else -> "Ajustes → Aplicaciones → Seguridad y restricciones → Fuentes desconocidas"
    }

    /** La ruta del menú se enseña sólo a quien volvió de los ajustes sin conceder el permiso. */
    fun debeEnsenarLaRuta(via: Via, volvioSinConceder: Boolean): Boolean = volvioSinConceder

    /** El texto del botón: el mismo en todas las vías. */
    fun etiqueta(via: Via): String = BOTON

    /**
     * La vía, como función pura del fabricante, de la actividad que resuelve la pantalla del permiso
     * por app y de la versión de Android. Antes de [PRIMER_ANDROID_CON_PERMISO_POR_APP] sólo existe el
     * interruptor global.
     */
    fun decidir(fabricante: String?, componenteResuelto: String?, sdk: Int = PRIMER_ANDROID_CON_PERMISO_POR_APP): Via {
        val eraAmazon = fabricante.orEmpty().trim().equals("Amazon", ignoreCase = true)
        if (sdk < PRIMER_ANDROID_CON_PERMISO_POR_APP) {
            return if (eraAmazon) Via.INTERRUPTOR_GENERAL_FIRE else Via.INTERRUPTOR_GENERAL
        }
        val activity = componenteResuelto.orEmpty()
        return when {
            "ExternalSourcesActivity" in activity || "specialaccess" in activity ->
                Via.PANTALLA_POR_APP
            eraAmazon || activity.startsWith("com.amazon") -> Via.FIRE_OS
            else -> Via.GENERICA
        }
    }

    /**
     * Traduce el CAMBIO de la autorización a un evento de telemetría, o a ninguno cuando no hubo
     * cambio. Al concederse se añaden los segundos, redondeados, que estuvo faltando.
     */
    fun eventoDelCambio(activado: Boolean, yaComprobadoActivado: Boolean, antes: Boolean, ahora: Boolean, faltaDesdeMs: Long?, ahoraMs: Long): String? = when {
        !activado -> null
        yaComprobadoActivado && antes != ahora -> {
            if (antes && !ahora)
                "permiso_instalacion:concedido_tras:${(((ahoraMs - (faltaDesdeMs ?: ahoraMs)).coerceAtLeast(0) + 500) / 1000)}"
            else
                "permiso_instalacion:retirado"
        }
        else -> null
    }

    /** El evento de telemetría con el estado actual del permiso. */
    fun eventoTelemetria(concedido: Boolean): String = if (concedido) "permiso_instalacion:concedido" else "permiso_instalacion:falta"

    /** Falta el permiso si la función está activada y el sistema no deja instalar. */
    fun faltaPermiso(activado: Boolean, puedeInstalar: Boolean): Boolean = activado && !puedeInstalar
}
