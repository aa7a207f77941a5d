package app.ui4

// Opción rápida con etiqueta y símbolo fijos y la acción al elegirla.
data class OpcionRapida(
	 val etiqueta: String = "Quitar de Seguir viendo",
	 val simbolo: String  = "✕",
	 val onSelect: () -> Unit
)
