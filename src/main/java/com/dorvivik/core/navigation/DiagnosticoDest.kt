/*
 * Serializable holder of one flag, automatico, which is false unless set otherwise.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticoDest(val automatico: Boolean = false)
