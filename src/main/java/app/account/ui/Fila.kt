/*
 * Holds one diagnostics row: check type, label, optional detail, displayed value and status.
 */
package app.account.ui

import app.diagnostics.CheckType
import app.diagnostics.CheckStatus as PointStatus

data class Fila(
	val comprobacion: CheckType,
	val etiqueta: String,
	val detalle: String?,
	val detalleEnRojo: Boolean,
	val valor: String,
	val punto: PointStatus,
	val resaltada: Boolean,
)
