/*
 * Serializable singleton that takes no arguments and holds no state, identified by its type alone.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object MiCuentaDest
