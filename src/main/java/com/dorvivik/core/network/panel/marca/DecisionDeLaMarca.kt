package com.dorvivik.core.network.panel.marca

/**
 * Qué hacer con la marca guardada después de preguntar al panel.
 */
sealed interface DecisionDeLaMarca {

	/** No se toca lo guardado. */
	data object Nada : DecisionDeLaMarca

	/** Las piezas nuevas llegan ya descargadas y comprobadas como PNG. */
	data class Guardar(
		val marca: MarcaBlanca,
		val piezasNuevas: Map<String, ByteArray>,
	) : DecisionDeLaMarca

	/** La cuenta es oficial: se borra la marca guardada. */
	data object Olvidar : DecisionDeLaMarca

	/** No se pudo leer la marca o bajar una pieza válida. */
	data object Fallo : DecisionDeLaMarca
}
