package com.dorvivik.feature.player

import com.dorvivik.core.model.UpstreamEpisode
import com.google.gson.reflect.TypeToken

/** Tipo para Gson: mapa de clave a lista de episodios. */
class EpisodesByKeyToken :
    TypeToken<Map<String, List<UpstreamEpisode>>>()
