package app.settings2

/** Which subtitle track to show: [IndexSelection] (a track) or [NoSubtitleChoice]. */
interface Selection

object NoSubtitleChoice : Selection {
    override fun toString(): String = "SinSubtitulos"
}
