/*
 * Holds a counter label as an optional current part plus the remaining text.
 */
package app.search

internal data class CounterText(val current: String?, val rest: String)
