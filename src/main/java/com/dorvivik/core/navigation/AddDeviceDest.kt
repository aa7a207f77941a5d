/*
 * Field-free serializable singleton; only its type sets it apart from other values.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object AddDeviceDest
