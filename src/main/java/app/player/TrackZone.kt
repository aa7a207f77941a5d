package app.player

/** The columns of the audio, subtitles and picture-format menu. */
enum class TrackZone { AUDIO, SUBTITULOS, FORMATO }
