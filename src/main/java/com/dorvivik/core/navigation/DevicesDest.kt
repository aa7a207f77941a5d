/*
 * Serializable singleton with no fields; every reference to it is the same value.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object DevicesDest
