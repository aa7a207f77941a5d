package app.player

/** What a title's codecs mean for playback on this device. */
enum class CodecIssue { NO_USABLE_HARDWARE_DECODER, SLOW_SEEK }
