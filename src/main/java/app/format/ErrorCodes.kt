package app.format

import androidx.media3.common.PlaybackException

/** The player's error code as the error screen shows it, with Media3's name for it. */
fun formatErrorCode(code: Int): String = "C\u00f3digo $code (${PlaybackException.getErrorCodeName(code)})"
