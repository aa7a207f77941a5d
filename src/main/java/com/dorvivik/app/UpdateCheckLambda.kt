package com.dorvivik.app

import com.dorvivik.core.network.update.ModoDeActualizacion

class UpdateCheckLambda(
    private val activity: MainActivity,
    private val saved: Int,
) {
    suspend fun invoke(): Any? {
        // Any saved value other than 4 only syncs preferences and returns Unit, not a Boolean.
        if (saved != 4) {
            activity.userPreferences().sync()
            return Unit
        }
        // Skips the check when an APK is already known.
        if (ModoDeActualizacion.apk(activity.manager.updateState.value) != null) return true
        // Looks for an update, then reports whether an APK is now available
        activity.checkForUpdates()
        return ModoDeActualizacion.apk(activity.manager.updateState.value) != null
    }
}
