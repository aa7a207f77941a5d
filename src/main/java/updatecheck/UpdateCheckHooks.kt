package updatecheck

import com.dorvivik.core.network.update.UpdateState

/** The last update check's way of checking again with the same URL, version, channel and flavour. */
object UpdateCheckHooks {
    @Volatile var check: (suspend () -> UpdateState)? = null
    @Volatile var recheck: (suspend () -> UpdateState)? = null
}
