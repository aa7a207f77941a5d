package com.dorvivik.core.network.panel.marca

import com.google.gson.Gson
import java.io.File
import java.io.IOException

/**
 * Guarda en disco la marca blanca del cliente: la ficha en JSON y las piezas en PNG.
 * Aquí se decide qué pieza guardada se pinta.
 */
class AlmacenDeLaMarcaBlanca(
    private val carpeta: File,
    private val gson: Gson = Gson(),
) {

	/** Lo que se lee: null si no hay ficha, no se puede leer o no es válida. */
	fun leer(): MarcaBlanca? {
		val marca = runCatching {
			val ficha = getJson()
			// This return leaves leer itself, because runCatching is inline.
			if (!ficha.isFile) return null
			gson.fromJson(ficha.readText(), MarcaBlanca::class.java)
		}.getOrNull() ?: return null
		// Gson can leave these fields null despite their non-null types, so they are checked.
		val nombre = marca.nombre
		val acento = marca.acento
		// Hace falta un nombre que no esté en blanco y un acento de la forma #RRGGBB.
		val dignos = nombre != null && acento != null &&
			!nombre.isBlank() && Regex("^#[0-9A-F]{6}$").matches(acento)
		// Only uppercase hex passes: "#1A2B3C" is kept, while "#1a2b3c" makes leer return null.
		return marca.takeIf { dignos }
	}

	/** El fichero de la pieza si existe y se puede pintar; si no, null. */
	fun ficheroQueSePinta(marca: MarcaBlanca?, cual: String): File? {
		val pieza = if (cual == "logo") marca?.logo else marca?.icono
		return fichero(cual).takeIf { ReglasDeLaMarcaBlanca.sePinta(pieza) && tieneFichero(cual) }
	}

	fun aplicar(decision: DecisionDeLaMarca) = when (decision) {
		is DecisionDeLaMarca.Guardar -> guardar(decision.marca, decision.piezasNuevas)
		DecisionDeLaMarca.Olvidar -> olvidar()
		DecisionDeLaMarca.Nada,
		DecisionDeLaMarca.Fallo,
		-> Unit
	}

	/** Primero las piezas, después la ficha. */
	private fun guardar(marca: MarcaBlanca, nuevas: Map<String, ByteArray>) {
		carpeta.mkdirs()
		nuevas.forEach { (nombre, bytes) -> escribir(fichero(nombre), bytes) }
		for (cual in listOf("logo", "icono")) {
			val pieza = if (cual == "logo") marca.logo else marca.icono
			if (!ReglasDeLaMarcaBlanca.sePinta(pieza)) fichero(cual).delete()
		}
		// The ficha is written last, so if saving a piece throws, the previous ficha stays.
		escribir(getJson(), gson.toJson(marca).toByteArray())
	}

	fun fichero(cual: String) = File(carpeta, "$cual.png")

	private fun getJson() = File(carpeta, "marca.json")

	fun tieneFichero(cual: String): Boolean =
		fichero(cual).let { it.isFile && it.length() > 0 }

	fun olvidar() {
		// listFiles is null when the folder is missing. A non-empty subfolder survives, and so
		// does the folder.
		carpeta.listFiles()?.forEach { it.delete() }
		carpeta.delete()
	}

	/** Escribe en un temporal al lado y lo renombra sobre el destino. */
	private fun escribir(destino: File, bytes: ByteArray) {
		val temporal = File(destino.parentFile, "${destino.name}.tmp")
		temporal.outputStream().use { it.write(bytes) }
		// renameTo can fail when the destination exists. Deleting it and retrying leaves a moment
		// with no file.
		if (!temporal.renameTo(destino)) {
			destino.delete()
			if (!temporal.renameTo(destino)) {
				temporal.delete()
				throw IOException("no se pudo guardar ${destino.name}")
			}
		}
	}

}
