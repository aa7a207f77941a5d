/*
 * Serializable object without properties; it takes no arguments and carries no data.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
object DispositivoDesvinculadoDest
