package com.dorvivik.core.network.cache

/**
 * This is file-private, so other files in the package can declare their own TAG.
 */
private const val TAG = "ETV_DISCOVERY"
