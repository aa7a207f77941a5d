/*
 * Asks the panel for the client's brand and turns the reply into a DecisionDeLaMarca through
 * ReglasDeLaMarcaBlanca. For a branded reply, it compares each piece with what
 * AlmacenDeLaMarcaBlanca last saved and downloads only the pieces that changed. It returns the
 * decision without applying it.
 */
package com.dorvivik.core.network.panel.marca

import java.util.concurrent.CancellationException

/** Pregunta al panel por la marca blanca y baja las piezas que hayan cambiado. */
class LectorDeLaMarcaBlanca(
    private val almacen: AlmacenDeLaMarcaBlanca,
    private val pedir: suspend (path: String) -> Pair<Int, MarcaRespuestaDto?>,
    private val bajar: suspend (path: String) -> Pair<Int, ByteArray?>,
) {

	suspend fun preguntar(base: String): DecisionDeLaMarca {
		val leido = runCatching { pedir("$base/clients/me/marca") }
			.getOrElse {
				// Cancellation is rethrown so that a cancelled coroutine is not reported as Fallo.
				if (it is CancellationException) throw it
				return DecisionDeLaMarca.Fallo
			}
		return when (val documentacion = ReglasDeLaMarcaBlanca.leer(leido.first, leido.second)) {
			is ReglasDeLaMarcaBlanca.Lectura.ConMarca -> conMarca(base, documentacion.marca)
			ReglasDeLaMarcaBlanca.Lectura.NoSeSabe -> DecisionDeLaMarca.Fallo
			ReglasDeLaMarcaBlanca.Lectura.Oficial -> DecisionDeLaMarca.Olvidar
		}
	}

	private suspend fun conMarca(base: String, marca: MarcaBlanca): DecisionDeLaMarca {
		val previas = almacen.leer()
		val nuevas = linkedMapOf<String, ByteArray>()
		for ((cual, recibida, previa) in listOf(
			Triple("logo", marca.logo, previas?.logo),
			Triple("icono", marca.icono, previas?.icono),
		)) {
			if (recibida == null || !ReglasDeLaMarcaBlanca.sePinta(recibida)) continue
			// A piece is skipped only when version and tipo match and a non-empty file still
			// exists, so a deleted file forces a download.
			val igualQueAntes = previa != null &&
				previa.version == recibida.version && previa.tipo == recibida.tipo &&
				almacen.tieneFichero(cual)
			if (igualQueAntes) continue
			// A thrown error or a status outside 200..299, such as 404, yields null.
			val bytes = runCatching { bajar("$base${recibida.ruta}") }
				.getOrElse {
					if (it is CancellationException) throw it
					null
				}
				?.takeUnless { (codigo, _) -> codigo !in 200..299 }?.second
			// Una sola pieza mala hace fallar toda la marca.
			if (bytes == null || bytes.size > 2097152 || !ReglasDeLaMarcaBlanca.esPng(bytes)) {
				// Returning here discards pieces already downloaded, so nothing is saved.
				return DecisionDeLaMarca.Fallo
			}
			nuevas += cual to bytes
		}
		// nuevas is empty when nothing changed, and Guardar then rewrites only the JSON.
		return DecisionDeLaMarca.Guardar(marca, nuevas)
	}
}
