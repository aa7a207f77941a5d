/*
 * Captures the generic type List<SolicitudDeRenovacionDto> so Gson can deserialize the JSON queue.
 */
package com.dorvivik.core.network.panel.renovacion

import com.google.gson.reflect.TypeToken

internal class ColaTypeToken : TypeToken<List<SolicitudDeRenovacionDto>>()
