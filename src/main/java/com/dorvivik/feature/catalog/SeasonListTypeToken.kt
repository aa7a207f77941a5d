package com.dorvivik.feature.catalog

import com.dorvivik.core.model.UpstreamSeason
import com.google.gson.reflect.TypeToken

/** Tipo genérico usado por Gson para leer la lista de temporadas. */
class SeasonListTypeToken : TypeToken<List<UpstreamSeason>>()
