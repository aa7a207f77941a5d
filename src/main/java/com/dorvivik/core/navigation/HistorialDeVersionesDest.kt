/*
 * Argument-free serializable singleton; it holds no state and only its type identifies it.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object HistorialDeVersionesDest
