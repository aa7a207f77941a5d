package inactivity

/** Where the inactivity countdown stands: running, warning shown, or run out. */
sealed interface InactivityStatus {
    object Active : InactivityStatus
    object Warning : InactivityStatus
    object Expired : InactivityStatus
}
