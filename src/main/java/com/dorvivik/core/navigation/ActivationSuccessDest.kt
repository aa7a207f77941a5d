/*
 * Serializable object without properties; it takes no arguments and holds no state.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object ActivationSuccessDest
