/*
 * Pairs a position index with an id that may be null.
 */
package app.catalog

data class CardPosition(val indice: Int, val id: Int?)
