/*
 * Returns siguientes(n) for a ListaEnContinuo of UpstreamVodStream, typed as a list of movies.
 */
package com.dorvivik.core.network

import com.dorvivik.core.model.UpstreamVodStream
import com.dorvivik.core.network.json.GsonDelProveedor

internal fun GsonDelProveedor.ListaEnContinuo<UpstreamVodStream>.siguientesPeliculas(n: Int): List<UpstreamVodStream> =
    siguientes(n)
