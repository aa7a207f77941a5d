/*
 * Pairs one line of release-note text with its importance level.
 */
package com.dorvivik.core.network.update

data class NoteLine(val text: String, val importance: NoteImportance)
