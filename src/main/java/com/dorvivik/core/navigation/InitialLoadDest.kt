/*
 * Serializable holder of two flags, trasActivar and alIniciar, both false unless the caller sets
 * them.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class InitialLoadDest(val trasActivar: Boolean = false, val alIniciar: Boolean = false)
