/*
 * Carries one telemetry record: a time string, a kind, and fields whose values may be null.
 */
package com.dorvivik.core.common.telemetry

data class EtvLogEvent(
    val at: String,
    val kind: String,
    val fields: Map<String, Any?>
)
