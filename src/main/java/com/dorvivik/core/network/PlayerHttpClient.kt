/*
 * Dagger qualifier that selects the player OkHttpClient binding.
 */
package com.dorvivik.core.network

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PlayerHttpClient
