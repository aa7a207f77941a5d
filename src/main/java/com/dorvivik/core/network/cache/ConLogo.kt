/*
 * Plain value holder for an id, a name and two optional fields.
 */
package com.dorvivik.core.network.cache

data class ConLogo(val id: Int, val name: String, val tmdbId: String?, val durationSecs: Int?)
