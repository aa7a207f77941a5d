/*
 * Pairs a Content with the sequence number ContentCache uses to choose which entry to evict.
 */
package app.util

class CacheEntry(val content: Content, val sequence: Long)
