package com.dorvivik.feature.update

import app.update.StatusPill
import app.update.model.PillPhase
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState

/**
 * Combina la oferta del manifiesto con el DownloadState vigente para la píldora. Solo una
 * actualización VOLUNTARIA con APK la muestra: comprobando permisos, descargando o verificando ⇒
 * DESCARGANDO con el porcentaje; apk lista ⇒ INSTALAR; cualquier otro estado ⇒ NUEVA.
 */
internal fun combineUiState(us: UpdateState, ds: DownloadState): StatusPill? {
    // Any mode other than VOLUNTARIA hides the pill entirely.
    if (ModoDeActualizacion.de(us) != ModoDeActualizacion.Modo.VOLUNTARIA) return null
    val apk = ModoDeActualizacion.apk(us) ?: return null
    val phase = when (ds) {
        is DownloadState.CheckingPermissions,
        is DownloadState.Downloading,
        DownloadState.VerifyingSha256 -> PillPhase.DESCARGANDO
        is DownloadState.ReadyToInstall -> PillPhase.LISTA
        else -> PillPhase.NUEVA
    }
    // Only Downloading carries progress; other phases give 0. Because toInt truncates, progress
    // 0.427 gives 42.
    val pct = (ds as? DownloadState.Downloading)?.let { (it.progress * 100).toInt() } ?: 0
    val version = apk.versionName
    val texto = when (phase) {
        // The clamp bounds out-of-range progress: 1.2 would read 120 and is shown as 100.
        PillPhase.DESCARGANDO -> "DESCARGANDO ${pct.coerceIn(0, 100)} %"
        PillPhase.NUEVA -> "NUEVA VERSIÓN $version"
        PillPhase.LISTA -> "INSTALAR $version"
    }
    return StatusPill(text = texto, phase = phase)
}
