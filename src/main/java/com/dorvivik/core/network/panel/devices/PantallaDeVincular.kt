package com.dorvivik.core.network.panel.devices

/**
 * Lo que **muestra** la pantalla de vinculación, expresado como una **máquina
 * de estados pura** — sin Android, sin Compose, sin reloj. La pantalla se
 * limita a pintar el [Estado] que recibe; toda la decisión de *qué* mostrar
 * vive aquí, donde se puede probar sin un emulador ni una tele con panel.
 * Es la misma división que [VincularDispositivo] para "principal".
 *
 * ### Qué ve quien mira la pantalla
 * - [Cargando]: se está pidiendo el código.
 * - [Codigo]: el código vigente con su cuenta atrás. Si además hay bloqueo,
 *   va encima del código.
 * - [SinCodigo]: o aún no se ha pedido el primero, o el último caducó. Aquí el
 *   botón sigue pudiendo pedir otro.
 * - [CupoLleno]: la cuenta ya tiene todos los dispositivos que admite.
 * - [Usado]: la tele se vinculó.
 * - [Limite]: el panel pide esperar, y no hay código vivo del que colgar el
 *   aviso.
 * - [NoPrincipal] / [NoDisponible]: esta instalación no vincula. Son estados,
 *   nunca errores.
 * - [Fallo]: cualquier otro error.
 */
object PantallaDeVincular {

    /**
     * The screen paints exactly one of these states, and every decision about what it shows is
     * taken in this object.
     */
    sealed interface Estado {
        data object Cargando : Estado

        data class Codigo(
            val code: String,
            /** Segundos que le quedan al código vigente. */
            val restanteSegundos: Int,
            /** Encima del código vigente, si el panel bloquea emitir más. */
            val bloqueo: Bloqueo? = null,
            /**
             * Códigos que aún se pueden emitir; pasa a [Estado.SinCodigo.codigosSinUsar]
             * cuando el código caduca.
             */
            val codigosSinUsar: Int? = null,
        ) : Estado

        /**
         * Both counts may be null here, unlike VincularDispositivo.Destino.CupoLleno, where they
         * are always known.
         */
        data class CupoLleno(val current: Int?, val max: Int?) : Estado

        /** La tele se vinculó con el código. */
        data object Usado : Estado

        /** El panel pide esperar antes de admitir nada más. */
        data class Limite(val bloqueo: Bloqueo) : Estado

        data object NoPrincipal : Estado

        data object NoDisponible : Estado

        /** La pestaña sin código: el código se emite a demanda. */
        data class SinCodigo(
            val codigosSinUsar: Int? = null,
            // true = el código anterior caducó; `sinUsar` = caducó sin que nadie lo usara.
            val caducado: Boolean = true,
            val sinUsar: Boolean = false,
        ) : Estado

        /** Cualquier otro error del panel. */
        data class Fallo(val error: PairingError) : Estado
    }

    /**
     * Formatea los segundos restantes como `mm:ss`; los negativos cuentan como cero.
     */
    fun validoDurante(segundos: Int): String {
        val s = segundos.coerceAtLeast(0)
        // Minutes are not capped at 59. For example, 125 gives "02:05", 6000 gives "100:00" and -3
        // gives "00:00".
        return "%02d:%02d".format(s / 60, s % 60)
    }

    /**
     * El código caducó: con bloqueo del panel queda [Estado.Limite]; si no,
     * [Estado.SinCodigo] marcado como caducado, conservando los códigos sin usar.
     */
    fun alCaducar(estado: Estado.Codigo, sinUsar: Boolean = false): Estado =
        when {
            // El panel bloqueó emitir más: la caducidad muestra que sigue bloqueado.
            estado.bloqueo != null -> Estado.Limite(estado.bloqueo)

            else -> Estado.SinCodigo(estado.codigosSinUsar, sinUsar = sinUsar)
        }

    /**
     * `true` cuando se conoce el número de códigos sin usar y es impar.
     */
    fun generarOtroTraeEspera(codigosSinUsar: Int?): Boolean =
        codigosSinUsar != null && codigosSinUsar % 2 == 1

    /**
     * ¿Vale la pena reintentar con este error? Sólo los errores de red, los
     * desconocidos y los problemas de sesión.
     */
    fun reintentable(error: PairingError): Boolean =
        error is PairingError.Network ||
            error is PairingError.Unknown ||
            error is PairingError.SessionProblem

    /**
     * ¿Se puede pedir (o reintentar) el código desde este estado? Función pura, para
     * poder comprobarla para cada estado posible.
     */
    fun sePuedePedir(estado: Estado): Boolean = when (estado) {
        is Estado.SinCodigo -> true
        is Estado.Fallo -> reintentable(estado.error)
        // Loading does not count as requestable, so the button is locked while the first request
        // is in flight.
        Estado.Cargando -> false
        else -> false
    }

    /**
     * Decide qué se ve a partir de un error del panel.
     *
     * [ahoraElapsedMs] y [horaDeLaTeleMs] sirven para calcular el bloqueo.
     */
    fun deError(error: PairingError, ahoraElapsedMs: Long, horaDeLaTeleMs: Long): Estado = when (error) {
        is PairingError.Bloqueado -> {
            // The block is computed before the live code is checked, because both the Codigo
            // branch and the Limite branch carry it.
            val bloqueo = ContadorDelLimite.bloqueo(
                error.segundos,
                error.peldano,
                ahoraElapsedMs,
                error.horaDelPanelMs,
                horaDeLaTeleMs,
            )
            val vivo = error.codigoVivo.siVale()
            // Con un código aún válido se muestra el código con el bloqueo encima;
            // si no, sólo el límite.
            when {
                // This relies on vivo.code being non-null. A null here throws NullPointerException
                // instead of falling back to Limite.
                vivo != null ->
                    Estado.Codigo(vivo.code!!, restanteSegundos = PantallaDeCodigo.vidaRestante(vivo), bloqueo = bloqueo)
                else -> Estado.Limite(bloqueo)
            }
        }

        is PairingError.QuotaFull -> Estado.CupoLleno(error.current, error.max)
        // NotPrimary and NotAvailable become their own states rather than Fallo, so sePuedePedir
        // returns false for them and the button cannot retry.
        PairingError.NotPrimary -> Estado.NoPrincipal
        PairingError.NotAvailable -> Estado.NoDisponible
        else -> Estado.Fallo(error)
    }
}
