/*
 * Serializable route that takes no arguments, declared as a singleton object.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object SplashDest
