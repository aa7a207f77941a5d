package com.dorvivik.core.network.panel.devices

/**
 * Nombres legibles de la lista de dispositivos vinculados. Cada fila se etiqueta como
 * "Este dispositivo" (isThisDevice) / "Dispositivo principal" (isPrimary) /
 * "Dispositivo secundario" (isPrimary == false) / "Dispositivo vinculado" (sin dato).
 * Si un tipo se repite, se numeran todas sus filas desde el 1.
 *
 * Pura y testeable (sin Android).
 */
object NombresDeLaLista {

    fun de(items: List<Device>): List<String> {
        val base = items.map {
            // isThisDevice is checked first, so it wins over isPrimary on the same row.
            when {
                it.isThisDevice == true -> "Este dispositivo"
                it.isPrimary == true -> "Dispositivo principal"
                it.isPrimary == false -> "Dispositivo secundario"
                else -> "Dispositivo vinculado"
            }
        }
        // Counts per label decide which labels need a number.
        val total = base.groupingBy { it }.eachCount()
        val vistas = mutableMapOf<String, Int>()
        return base.map { tipo ->
            when {
                // Never numbered, even if several rows carry the flag.
                tipo == "Este dispositivo" -> tipo
                (total[tipo] ?: 0) <= 1 -> tipo
                else -> {
                    // Example: [principal, secundario, secundario] gives "Dispositivo principal",
                    // "Dispositivo secundario 1", "Dispositivo secundario 2".
                    val n = (vistas.getOrDefault(tipo, 0) + 1)
                    vistas[tipo] = n
                    "$tipo $n"
                }
            }
        }
    }
}
