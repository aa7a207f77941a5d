package app.onboarding

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import session.AppSessionTracker

/**
 * The notice the home shows once after the app came back from an unexpected close (the session
 * marker that AppSessionTracker found at start): [pending] until [markShown]; [compact] picks the
 * out-of-memory wording.
 */
object OnboardingStore {
    private val _pending = MutableStateFlow(AppSessionTracker.previousSessionRecord != null)
    val pending: StateFlow<Boolean> = _pending
    val compact: StateFlow<Boolean> = MutableStateFlow(false)

    fun markShown() {
        _pending.value = false
    }
}

/** When the home may lay a notice over itself: loaded, connected, and nothing else open. */
object OnboardingPolicy {
    fun canShow(
        loaded: Boolean,
        accountActive: Boolean,
        menuOpen: Boolean,
        messageOpen: Boolean,
        exitOpen: Boolean,
        openDialogs: Int,
    ): Boolean = loaded && accountActive && !menuOpen && !messageOpen && !exitOpen && openDialogs <= 0
}
