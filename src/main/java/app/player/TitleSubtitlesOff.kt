package app.player

/** The title is watched without subtitles, whatever the general setting says. */
object TitleSubtitlesOff : DeviceItem
