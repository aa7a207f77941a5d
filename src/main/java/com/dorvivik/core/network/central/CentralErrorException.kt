package com.dorvivik.core.network.central

/**
 * Exception wrapper around a [CentralError] for callers that cannot
 * branch on a sealed return type.
 */
class CentralErrorException(
    val error: CentralError
) : Exception(error.userMessage)
