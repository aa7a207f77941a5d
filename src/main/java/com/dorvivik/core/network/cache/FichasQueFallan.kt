package com.dorvivik.core.network.cache

import android.content.Context
import android.content.SharedPreferences
import app.backoff.RateLimitPolicy
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Memoria de las fichas que fallan: clave "<tipo>:<id>" (tipo [SERIE] o [PELICULA]) → fallos
 * seguidos y momento del último fallo. Se guarda en SharedPreferences y se replica en memoria.
 */
@Singleton
class FichasQueFallan @Inject constructor(@ApplicationContext private val context: Context) {

    companion object {

        const val PELICULA = "p"

        private const val PREFS = "etv_fichas_que_fallan"

        const val SERIE = "s"

        /** Lee un valor persistido "fallos:ms"; null si no tiene esa forma. */
        private fun leer(v: String?): Pair<Int, Long>? {
            if (v != null) {
                val partes = v.split(':')
                if (partes.size == 2) {
                    val fallos = partes[0].toIntOrNull()
                    if (fallos != null) {
                        val cuandoMs = partes[1].toLongOrNull()
                        if (cuandoMs != null) {
                            return Pair(fallos, cuandoMs)
                        }
                    }
                }
            }
            return null
        }
    }

    /** Copia en memoria de lo persistido, cargada la primera vez que se usa. */
    private val enMemoria: MutableMap<String, Pair<Int, Long>> by lazy {
        val mapa = ConcurrentHashMap<String, Pair<Int, Long>>()
        runCatching {
            for ((clave, valor) in prefs.all) {
                // Entries not in the "fallos:ms" form are skipped instead of failing the load.
                leer(valor as? String)?.let { mapa[clave] = it }
            }
        }
        mapa
    }

    /** La ficha respondió bien: se olvidan sus fallos. */
    fun bien(tipo: String, id: Int) {
        // Preferences are edited only when memory held the key, which relies on both copies
        // matching.
        val eliminados = enMemoria.remove("$tipo:$id") != null
        if (!eliminados) return
        runCatching { prefs.edit().remove("$tipo:$id").apply() }
    }

    /** Registra un fallo más de la ficha y cuándo ocurrió. */
    fun fallo(tipo: String, id: Int, ahoraMs: Long) {
        val fallos = enMemoria["$tipo:$id"]?.first ?: 0
        val nuevaFilaReal = fallos + 1
        enMemoria["$tipo:$id"] = Pair(nuevaFilaReal, ahoraMs)
        runCatching { prefs.edit().putString("$tipo:$id", "$nuevaFilaReal:$ahoraMs").apply() }
    }

    /**
     * This is lazy, so declaring it after enMemoria is fine, since both initialize on first use.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    /** Olvida todos los fallos, en memoria y persistidos. */
    fun olvidarTodo() {
        enMemoria.clear()
        runCatching { prefs.edit().clear().apply() }
    }

    /** Por encima de 10 000 fichas recordadas, borra las de fallo más antiguo. */
    fun podar() {
        val sobra = enMemoria.size - 10_000
        if (sobra <= 0) return
        // The oldest last failure goes first. With 10 003 entries, the 3 oldest are removed.
        val aBorrar = enMemoria.entries
            .sortedBy { it.value.second }
            .take(sobra)
            .map { it.key }
        val editor = prefs.edit()
        aBorrar.forEach { enMemoria.remove(it); editor.remove(it) }
        runCatching { editor.apply() }
    }

    /**
     * Dice si toca volver a probar la ficha: no mientras dure la pausa que corresponde
     * a sus fallos seguidos, contada desde el último fallo.
     */
    fun toca(tipo: String, id: Int, ahoraMs: Long): Boolean {
        // A ficha with no recorded failures is always due.
        val (fallos, hastaMs) = enMemoria["$tipo:$id"] ?: return true
        // If the clock reads earlier than the last failure, for example after a time change, the
        // ficha is due now instead of waiting.
        if (fallos <= 0 || ahoraMs < hastaMs) return true
        val pausaVigente = if (fallos <= 0) 0L else {
            // The pause is picked by failure count and capped at the last entry. One failure uses
            // index 0, and any count past the table reuses its last pause.
            RateLimitPolicy.longBackoffSteps[
                (fallos - 1).coerceAtMost(RateLimitPolicy.longBackoffSteps.lastIndex),
            ]
        }
        return ahoraMs - hastaMs >= pausaVigente
    }
}
