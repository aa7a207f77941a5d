/*
 * Pairs a type string with a search detail as one immutable value.
 */
package app.search

import com.dorvivik.core.network.cache.DetalleDeBusqueda

data class CabeceraCargada(val tipo: String, val detalle: DetalleDeBusqueda)
