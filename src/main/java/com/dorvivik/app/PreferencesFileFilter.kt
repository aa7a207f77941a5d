/*
 * Accepts files whose names end, case-sensitively, in the given name plus .preferences_pb.
 */
package com.dorvivik.app

import java.io.File
import java.io.FileFilter

class PreferencesFileFilter(private val prefsName: String) : FileFilter {
    override fun accept(file: File): Boolean =
        file.name.endsWith("$prefsName.preferences_pb", ignoreCase = false)
}
