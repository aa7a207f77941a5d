package app.player

/** What a key does to the control bar, as KeyEventHandler decides it before acting. */
sealed class ControlCommand {
    object TogglePlayPause : ControlCommand()
    object Play : ControlCommand()
    object Pause : ControlCommand()
    object ShowControls : ControlCommand()
    object ToggleImageMode : ControlCommand()
    object StayFocused : ControlCommand()
    object Ignore : ControlCommand()
    class Activate(val button: ControlFocus) : ControlCommand()
    class MoveFocus(val button: ControlFocus) : ControlCommand()
}

/** One press in fast-forward: a new speed level, or leaving it at [targetMs]. */
sealed class RapidSeekStep {
    class Advance(val view: ViewState) : RapidSeekStep()
    class Exit(val targetMs: Long) : RapidSeekStep()
}

/** The rows of a column of the track menu: the audio tracks, "No" and the subtitles, or the two formats. */
fun trackRowCount(audioCount: Int, subCount: Int, zone: TrackZone): Int = when (zone) {
    TrackZone.AUDIO -> audioCount
    TrackZone.SUBTITULOS -> subCount
    TrackZone.FORMATO -> 2
}
