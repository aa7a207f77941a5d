package app.player

/** The subtitles a title keeps for itself: none ([TitleSubtitlesOff]) or one track ([TrackItem]). */
sealed interface DeviceItem
