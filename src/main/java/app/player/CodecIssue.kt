package app.player

/** What a title's codecs mean for playback on this device; [porSoftware]: libVLC decodes it in software. */
enum class CodecIssue(val porSoftware: Boolean) { NO_USABLE_HARDWARE_DECODER(true), SLOW_SEEK(false) }
