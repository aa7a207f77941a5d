package com.dorvivik.core.network.update

/** Importancia de una línea de las notas de versión. */
enum class NoteImportance { CRITICAL, IMPORTANT, NORMAL }
