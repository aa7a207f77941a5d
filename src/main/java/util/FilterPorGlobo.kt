package util

/**
 * Los cambios vistos (serie → cambio del catálogo cuando se vio) que siguen valiendo frente a
 * los cambios actuales: una serie sin cambio en el catálogo, o con uno distinto del visto, vuelve
 * a contar para el globo.
 */
fun Map<Int, Long>.filterPorGlobo(cambios: Map<Int, Long>): MutableMap<Int, Long> =
    filterTo(LinkedHashMap()) { (serie, visto) -> cambios[serie] == visto }
