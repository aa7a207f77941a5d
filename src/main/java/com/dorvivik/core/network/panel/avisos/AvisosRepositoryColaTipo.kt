package com.dorvivik.core.network.panel.avisos

import com.google.gson.reflect.TypeToken

/**
 * Tipo de elemento de la cola, para deserializarla con Gson.
 */
internal class AvisosRepositoryColaTipo : TypeToken<List<AvisoAEnviar>>()
