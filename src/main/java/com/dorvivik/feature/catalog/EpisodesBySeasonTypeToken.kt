package com.dorvivik.feature.catalog

import com.dorvivik.core.model.UpstreamEpisode
import com.google.gson.reflect.TypeToken

/** Tipo genérico usado por Gson para leer los episodios agrupados por temporada. */
class EpisodesBySeasonTypeToken : TypeToken<Map<String, List<UpstreamEpisode>>>()
