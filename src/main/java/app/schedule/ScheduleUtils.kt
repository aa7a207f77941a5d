/*
 * Schedule helpers: finding the broadcast on air at a given time, zero-padded clock formatting,
 * parsing a section list from a string, and the what's-new dialog composable.
 */
package app.schedule

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.changelog.AppVersion
import app.ui4.AppColorsRed
import app.ui4.ActionLine
import app.ui4.ButtonStyle
import app.ui4.backgroundOverlay as ScreenBackdrop
import app.ui4.dialogCard
import app.ui4.optionList
import app.ui4.verticalSpacer

internal object ScheduleUtils {
    /**
     * Start is inclusive and end exclusive, so of a broadcast ending at 1000 and one starting at
     * 1000, only the second matches at 1000; if slots overlap, the first in list order wins.
     */
    fun findAt(programas: List<Broadcast2>, ahora: Long): Broadcast2? =
        programas.firstOrNull { it.inicio <= ahora && ahora < it.fin }

    /**
     * Pads each part to two digits, so (9, 5) gives "09:05"; values of 10 or more are printed
     * unchanged.
     */
    fun formatTime(h: Int, m: Int) =
        "${if (h < 10) "0" else ""}$h:${if (m < 10) "0" else ""}$m"

    /**
     * Entries look like NAME=title and are separated by ';'. An entry without '=' uses the whole
     * entry as the name with an empty title. Text after the first '=' is kept whole. Unknown
     * names, including the empty entry left by a trailing ';', are dropped.
     */
    fun parseSectionPairs(s: String): ArrayList<Pair<ActivationStatus, String>> =
        s.split(';').mapNotNull { entry ->
            val typeName = entry.substringBefore("=", entry)
            val bSec = runCatching { ActivationStatus.valueOf(typeName) }.getOrNull() ?: return@mapNotNull null
            val title = entry.substringAfter("=", "")
            Pair(bSec, title)
        }.toCollection(ArrayList())

    @Composable
    fun showWhatsNew(
        version: AppVersion,
        onEmpezar: () -> Unit,
        onVerTodas: () -> Unit
    ) {
        // Back behaves like Empezar, so dismissing the dialog always runs onEmpezar.
        BackHandler(onBack = onEmpezar)
        ScreenBackdrop()
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            verticalSpacer(0.78f)
            dialogCard(
                tono = AppColorsRed.MENTA,
                etiqueta = "NOVEDADES",
                titulo = "Versión ${version.name} instalada",
                mensaje = "Estas son las principales mejoras de esta versión.",
                extra = { NewsFeatureList(version.points) },
                width = 450f,
                padding = 24f,
                // The list's key ends with the version name, so each version's dialog focuses its first button anew.
                content = { optionList(listOf(ActionLine("Empezar", ButtonStyle.PRINCIPAL, onEmpezar), ActionLine("Ver todas las novedades", ButtonStyle.CRISTAL, onVerTodas)), "novedades-${version.name}") }
            )
        }
    }
}
