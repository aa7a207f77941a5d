/*
 * Holds a suspend function that returns null for any API key given.
 */
package com.dorvivik.core.network.tmdb

suspend fun getTmdbTvTrending6(apiKey: String): RespuestaHttp? {
    return null
}
