/*
 * Returns siguientes(n) for a ListaEnContinuo of UpstreamSeriesStream, typed as a list of series.
 */
package com.dorvivik.core.network

import com.dorvivik.core.model.UpstreamSeriesStream
import com.dorvivik.core.network.json.GsonDelProveedor

internal fun GsonDelProveedor.ListaEnContinuo<UpstreamSeriesStream>.siguientesSeries(n: Int): List<UpstreamSeriesStream> =
    siguientes(n)
