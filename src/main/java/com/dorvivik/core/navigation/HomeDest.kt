/*
 * Serializable singleton with no fields, so each use refers to one shared instance.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object HomeDest
