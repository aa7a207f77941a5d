/*
 * Argument-free serializable route; the single object instance is the whole destination.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object SubscriptionExpiredDest
