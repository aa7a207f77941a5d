package com.dorvivik.core.network.tmdb

import java.io.IOException

/**
 * Se lanza cuando el panel no tiene clave de TMDB.
 */
internal class SinTmdb : IOException("TMDB: el panel no tiene clave (sin TMDB)")
