package com.dorvivik.feature.update

/** Razones por las que la actualización falla. */
enum class ErrorReason {
    NETWORK, CHECKSUM_MISMATCH, INSUFFICIENT_STORAGE, PERMISSION_DENIED,
    CANCELLED, REJECTED_APK, UNKNOWN
}
