package com.dorvivik.core.network.update

import java.io.File

/**
 * Una APK que espera instalarse, con su SHA-256 y su versionCode.
 */
data class PendingApk(
    val apkFile: File,
    val sha256: String,
    val versionCode: Int,
    /** Cuándo se guardó (epoch ms). */
    val savedAtMs: Long,
)
