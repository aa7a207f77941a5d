/*
 * Serializable singleton with no fields, so it carries no data of its own.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object ActivationDest
