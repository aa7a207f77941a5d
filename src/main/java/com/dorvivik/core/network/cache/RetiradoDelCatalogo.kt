package com.dorvivik.core.network.cache

import android.util.Log
import app.classification.Gate
import app.classification.SharedFlows
import app.telemetry.Telemetry
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.json.SigueEnElCatalogo
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay

/**
 * Comprueba contra el proveedor si una ficha ya no existe y, cuando así lo
 * confirman dos lecturas, la quita de la caché.
 */
@Singleton
class RetiradoDelCatalogo @Inject constructor(
    private val upstream: UpstreamRepository,
    private val dao: CatalogCacheDao,
) {


    /**
     * Comprueba contra el cuerpo BRUTO de la ficha, y decide con
     * [SigueEnElCatalogo]. La [CancellationException] no se traga: la
     * cancelación se propaga.
     *
     * Cualquier otro fallo cae en el `catch` y devuelve
     * [SigueEnElCatalogo.Veredicto.NO_SE], nunca `NO_EXISTE`.
     */
    private suspend fun una(
        esSerie: Boolean,
        id: Int,
        episodio: Int?,
    ): SigueEnElCatalogo.Veredicto =
        try {
            val (status, body) = upstream.fichaEnBruto(esSerie, id)
            when {
                !esSerie -> SigueEnElCatalogo.pelicula(status, body)
                // An episode of 0 or less is treated as absent, so the whole series is checked
                // instead.
                episodio != null && episodio > 0 ->
                    SigueEnElCatalogo.episodio(status, body, episodio)
                else -> SigueEnElCatalogo.serie(status, body)
            }
        } catch (e: CancellationException) {
            // This catch must stay ahead of the generic one; otherwise a cancelled coroutine would
            // turn into NO_SE instead of stopping.
            throw e
        } catch (e: Exception) {
            // Sin respuesta no se puede decidir nada.
            Log.w(TAG, "¿sigue en el catálogo? sin respuesta: ${e.javaClass.simpleName}")
            SigueEnElCatalogo.Veredicto.NO_SE
        }


    /**
     * Publica el aviso «retirado».
     */
    fun avisarAlCatalogo() {
        Gate.publish("retirado")
    }

    /**
     * ¿La FICHA ya no existe? Dos lecturas, separadas por
     * [ESPERA_PARA_CONFIRMAR_MS], y la MISMA respuesta. Si la primera no dice
     * que falta, se devuelve tal cual; si la segunda no coincide con la
     * primera, el resultado es [SigueEnElCatalogo.Veredicto.NO_SE].
     */
    suspend fun preguntar(esSerie: Boolean, id: Int, episodio: Int?): SigueEnElCatalogo.Veredicto {
        val primero = una(esSerie, id, episodio)
        // Only "missing" verdicts get a second read; EXISTE or NO_SE return after one request with
        // no wait.
        if (!esNo(primero)) return primero
        delay(ESPERA_PARA_CONFIRMAR_MS)
        val segundo = una(esSerie, id, episodio)
        // Both reads must agree exactly; NO_EXISTE then CAPITULO_NO_EXISTE, or NO_EXISTE then
        // NO_SE, gives NO_SE and nothing is removed.
        return if (segundo == primero) segundo else SigueEnElCatalogo.Veredicto.NO_SE
    }


    /**
     * Quita la ficha y lo refleja en el registro, en la telemetría y en el
     * contador. Un capítulo que falta caduca la ficha de su serie; una ficha
     * que falta se borra. Con cualquier otro veredicto no se toca nada.
     */
    suspend fun quitar(esSerie: Boolean, id: Int, veredicto: SigueEnElCatalogo.Veredicto) {
        // Any other verdict returns here, so log, telemetry and counter change only after an
        // actual cache change.
        when (veredicto) {
            // Al contenedor se le caduca, no se le borra.
            SigueEnElCatalogo.Veredicto.CAPITULO_NO_EXISTE -> dao.caducarFichaSerie(id)
            SigueEnElCatalogo.Veredicto.NO_EXISTE ->
                if (esSerie) dao.borrarSerie(id) else dao.borrarVod(id)
            else -> return
        }
        Log.w(
            TAG,
            "retirado del catálogo (${if (esSerie) "serie" else "película"} $id, " +
                "$veredicto): fuera de la caché",
        )

        // A telemetry failure is swallowed so the counter below is still incremented.
        runCatching { Telemetry.logAction(evento(esSerie, veredicto)) }
        SharedFlows.zeroFlow.value = (SharedFlows.zeroFlow.value as Long) + 1
    }

    companion object {
        private const val TAG = "ETV_RETIRADO"

        /**
         * La pausa entre las dos lecturas de comprobación.
         */
        const val ESPERA_PARA_CONFIRMAR_MS = 3000L

        fun esNo(v: SigueEnElCatalogo.Veredicto): Boolean =
            v == SigueEnElCatalogo.Veredicto.NO_EXISTE ||
                v == SigueEnElCatalogo.Veredicto.CAPITULO_NO_EXISTE

        /**
         * La línea de telemetría que deja una ficha retirada, de como mucho
         * 64 caracteres.
         */
        fun evento(esSerie: Boolean, v: SigueEnElCatalogo.Veredicto): String =
            ("catalogo:ya_no_existe:" +
                when {
                    // Checked before esSerie, so a missing chapter of a series reports "capitulo",
                    // not "serie".
                    v == SigueEnElCatalogo.Veredicto.CAPITULO_NO_EXISTE -> "capitulo"
                    esSerie -> "serie"
                    else -> "pelicula"
                }).take(64)
    }
}
