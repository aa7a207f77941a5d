/*
 * Serializable route whose four strings have no defaults, so callers must pass each.
 */
package com.dorvivik.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class VerTodosDest(
    val filter:   String,
    val pestana:  String,
    val fila:     String,
    val titulo:   String,
)
