package com.dorvivik.core.network.update

/**
 * Elige la red por la que sale el catálogo público, a partir de las
 * capacidades de cada red.
 */
object RedPublica {

    /** Foto inmutable de las capacidades de una red (ver [elegir]). */
    data class Capacidades(
        /** El transporte es VPN. */
        val vpn: Boolean,
        /** Tiene la capacidad INTERNET. */
        val internet: Boolean,
        /** El sistema la da por VALIDATED. */
        val validada: Boolean,
    )

    /**
     * Criba las redes por capacidades (sin VPN, con internet) y devuelve la
     * primera que el sistema da por validada; si no hay ninguna, la última de
     * las que pasan la criba. Devuelve null si no queda ninguna.
     */
    fun <K> elegir(
        redes: List<K>,
        capacidades: (K) -> Capacidades?,
    ): K? {
        /**
         * Capabilities that come back null drop the network outright rather than counting it as a
         * usable one.
         */
        val sanas = ArrayList<Pair<K, Capacidades>>()
        for (clave in redes) {
            val cap = capacidades(clave) ?: continue
            if (!cap.vpn && cap.internet) sanas.add(clave to cap)
        }
        /**
         * Any validated network wins over earlier unvalidated ones; among several validated ones,
         * input order decides.
         */
        sanas.firstOrNull { it.second.validada }?.first?.let { return it }
        /**
         * With none validated, the last candidate wins; for example [A, B], both unvalidated,
         * gives B.
         */
        return sanas.lastOrNull()?.first
    }
}
