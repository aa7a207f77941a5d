package com.dorvivik.core.network.cache

/**
 * Una combinación de géneros brutos ("|a|b|") y [n], el número de fichas que la llevan.
 */
data class CombinacionDeGeneros(val generosBrutos: String, val n: Int)
