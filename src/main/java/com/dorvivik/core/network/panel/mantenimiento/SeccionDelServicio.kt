package com.dorvivik.core.network.panel.mantenimiento

/** Sección del servicio a la que puede afectar un mantenimiento. */
enum class SeccionDelServicio { DIRECTO, PELICULAS, SERIES }
