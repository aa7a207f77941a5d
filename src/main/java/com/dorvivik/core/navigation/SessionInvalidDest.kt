/*
 * Argument-free serializable route; as an object, it has exactly one instance.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object SessionInvalidDest
