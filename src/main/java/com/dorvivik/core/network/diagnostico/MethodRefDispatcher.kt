/*
 * Implements a one-argument function whose behaviour is fixed by the integer id given at
 * construction, so one class can stand in for many different function values. Each invoke switches
 * on id, casts the argument to the type the chosen target takes, and forwards it. Most branches
 * call out to network, update, TMDB and activation helpers, and a few compute their result inline.
 * Callers must pair each id with an argument of the matching type.
 */
package com.dorvivik.core.network.diagnostico

import app.classification.Classification
import app.classification.Section
import com.dorvivik.core.network.panel.avisos.AvisosRepository
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel
import com.dorvivik.core.network.panel.puerta.ReglasDeLaPuerta
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import com.dorvivik.core.network.panel.seguridad.RetoDelPanel
import com.dorvivik.core.network.red.AlmacenDelTunel
import com.dorvivik.core.network.telemetry.DnsConReintento
import com.dorvivik.core.network.tmdb.EstadoDeTmdb
import com.dorvivik.core.network.tmdb.FuenteDeTmdb
import com.dorvivik.core.network.tmdb.ReglasDeLaFuenteDeTmdb
import com.dorvivik.core.network.tmdb.TmdbService
import com.dorvivik.core.network.update.SalidaDeActualizaciones
import com.dorvivik.core.network.update.UpdateDownloader
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.core.network.update.errorContemplado
import com.dorvivik.core.network.update.esFalloDeEnlace
import com.dorvivik.feature.activation.ActivationSuccessViewModel
import membership.renewal.RenewalMemory
import java.lang.ref.WeakReference

/**
 * Una sola función de un argumento que reparte, según [id], entre varias funciones
 * de una entrada repartidas por la app.
 */
class MethodRefDispatcher(@JvmField val id: Int) : (Any?) -> Any? {

    /**
     * The id is read on every call. An argument of the wrong type for that id throws
     * ClassCastException. Every branch except 25 casts to a non-null type, so a null argument
     * throws in all of them.
     */
    override fun invoke(o: Any?): Any? {
        return when (id) {
            0 -> MedidorDelNodo.deLlamada(o as s9.e_2)
            1 -> AvisosRepository.hexDeByte(o as Byte)
            2 -> PuertaDelPanel.campoConMascara(o as Map.Entry<*, *>)
            3 -> ReglasDeLaPuerta.failureCountNoOp(o as Int)
            4 -> ReglasDeLaPuerta.hexDeByte(o as Byte)
            5 -> RenovacionRepository.deMemoria(o as RenewalMemory)
            6 -> RetoDelPanel.descartarVistoSiVencidoAlFinal(o as Int)
            7 -> AlmacenDelTunel.referenciaYaLibre(o as WeakReference<*>)
            8 -> AlmacenDelTunel.referenciaLibre(o as WeakReference<*>)
            9 -> DnsConReintento.entreIntentos(o as Long)
            10 -> DnsConReintento.descartar(o as String)
            11 -> EstadoDeTmdb.deEstado(o as ReglasDeLaFuenteDeTmdb.Estado)
            12 -> FuenteDeTmdb.deEstado(o as ReglasDeLaFuenteDeTmdb.Estado)
            13 -> TmdbService.cacheKey(o as String)
            14 -> SalidaDeActualizaciones.deCamino(o as SalidaDeActualizaciones.Camino)
            15 -> UpdateDownloader.hexDeByte(o as Byte)
            16 -> UpdateDownloader.hexDeSuma(o as Byte)
            17 -> UpdateDownloader.resolveThrowable(o as Throwable)
            18 -> UpdateDownloader.displayError(o as Throwable)
            19 -> UpdateDownloader.hexDeFirma(o as Byte)
            20 -> UpdateDownloader.hexDelArchivo(o as Byte)
            21 -> esFalloDeEnlace(o as Throwable)
            22 -> errorContemplado(o as Throwable)
            23 -> UpdateRepository.messageForFailure(o as SalidaDeActualizaciones.Camino)
            24 -> ActivationSuccessViewModel.flowReference(o as String)
            // This branch ignores the argument and always returns the same Long, whatever is
            // passed.
            25 -> 1000L
            26 -> {
                // The result is a Boolean: true only when the classification's section is GENEROS.
                val clasificacion = o as Classification
                clasificacion.seccion == Section.GENEROS
            }
            27 -> {
                val clasificacion = o as Classification
                // Only the classification's elementos are passed on, not the classification
                // itself.
                d8.n_2.n0(clasificacion.elementos)
            }
            28 -> {
                // The cast only checks that the argument is a Boolean. Its value is then discarded
                // and Unit is returned.
                o as Boolean
                Unit
            }
            else -> {
                // Any id outside 0 to 28 reaches this branch, negative ids included.
                val propiedades = o as b1.o_2
                // The same value is passed to all four calls, in the order a, c, d, e.
                val cancelar = b1.u_2.c
                propiedades.a(cancelar)
                propiedades.c(cancelar)
                propiedades.d(cancelar)
                propiedades.e(cancelar)
                Unit
            }
        }
    }
}
