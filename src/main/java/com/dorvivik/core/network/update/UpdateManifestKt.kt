@file:JvmName("UpdateManifestKt")

package com.dorvivik.core.network.update

/**
 * Evalúa el manifiesto contra la versión actual del build.
 *
 * Jerarquía: channel → apk flavor → priority del canal.
 */
fun computeUpdateState(
    manifest: UpdateManifest?,
    currentVersionCode: Long,
    channel: String,
    flavor: String,
): UpdateState {
    if (manifest == null) return UpdateState.UpToDate
    // An unknown channel yields UpToDate, and no other channel is tried as a fallback.
    val channelInfo = manifest.channels[channel] ?: return UpdateState.UpToDate
    val apkSeleccionado = channelInfo.apks[flavor]

    // 1) Bajo el mínimo del canal → force (con APK del flavor si existe).
    if (currentVersionCode < channelInfo.minSupportedVersionCode) {
        // Force needs an APK, so an outdated build with no valid APK for its flavor is reported as
        // UpToDate.
        if (apkSeleccionado != null && apkSeleccionado.isValid) {
            // Unlike step 3, this Force keeps the channel priority, which may differ from FORCE.
            return UpdateState.Force(
                apk = apkSeleccionado,
                releaseNotes = channelInfo.releaseNotes,
                priority = UpdatePriority.fromRaw(channelInfo.priority),
            )
        }
        // Versión vieja SIN APK válido para este flavor. No podemos forzar sin APK.
        return UpdateState.UpToDate
    }

    // 2) Hay update disponible?
    if (apkSeleccionado == null || !apkSeleccionado.isValid) return UpdateState.UpToDate
    // Only a strictly newer APK counts: installed 120 against APK 120 is up to date, while 121 is
    // an update.
    if (currentVersionCode >= apkSeleccionado.versionCode) return UpdateState.UpToDate

    // 3) Hay update. Decidir si es force o suggest según el campo priority del canal.
    val priority = UpdatePriority.fromRaw(channelInfo.priority)
    return if (priority == UpdatePriority.FORCE) {
        UpdateState.Force(
            apk = apkSeleccionado,
            releaseNotes = channelInfo.releaseNotes,
        )
    } else {
        UpdateState.Suggest(
            apk = apkSeleccionado,
            priority = priority,
            releaseNotes = channelInfo.releaseNotes,
        )
    }
}

/**
 * Si el APK pendiente tiene `versionCode` igual o menor al de la app instalada,
 * se puede descartar.
 */
fun shouldDiscardPendingApk(installedVersionCode: Long, pendingVersionCode: Long?): Boolean {
    if (pendingVersionCode == null) return false
    return installedVersionCode >= pendingVersionCode
}
