package com.dorvivik.core.network.update

/** Etiqueta de log de las actualizaciones. */
private const val TAG = "ETV_UPDATE"
