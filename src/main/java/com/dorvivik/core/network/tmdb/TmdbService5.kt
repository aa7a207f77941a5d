/*
 * Provides a suspend function that returns null without making any request.
 */
package com.dorvivik.core.network.tmdb

suspend fun getTmdbCredits5(): String? {
    return null
}
