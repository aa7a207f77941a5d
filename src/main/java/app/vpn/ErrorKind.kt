package app.vpn

/** Why playback failed, as the error screen tells it. */
enum class ErrorKind { NOT_FOUND, UNAUTHORIZED, DEVICE_UNSUPPORTED, CONTENT_DAMAGED, SERVICE_ERROR, STREAM_CUT, NETWORK, NOT_READY, OTHER }
