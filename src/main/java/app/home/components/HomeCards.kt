package app.home.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import app.changelog.ReleaseHistory
import app.home.state.HomeUiState
import app.home.state.JustStartedItem
import app.home.state.SeguirViendoItem
import app.schedule.ActivationStatus
import app.schedule.ScheduleUtils
import app.schedule.catalogCard
import app.schedule.catalogItem
import com.dorvivik.core.model.UpstreamLiveStream
import com.dorvivik.core.network.cache.SeriesCacheEntity
import com.dorvivik.core.network.cache.VodCacheEntity

// The home screen's cards and helpers over the home pieces of app/schedule/HomeComposables.kt.

/** The header's expiry colour of an unlimited account. */
object HomeColors {
    val Unlimited = Color(0xFF6EA8FE)
}

/** The cover's actions (actionsPanel): see the title, change it, the other type. */
const val featuredActionCount = 3

/** A "Seguir viendo" card: its poster, its progress label, and "ya no está" when it left the catalogue. */
@Composable
fun ContinueWatchingCard(entry: SeguirViendoItem, selected: Boolean) =
    catalogItem(entry.nombre, entry.caratula, selected, selected, entry.tipo, entry.id, entry.etiqueta, entry.noDisponible)

@Composable
fun MovieCard(movie: VodCacheEntity, selected: Boolean) =
    catalogItem(movie.name, movie.movieImage ?: movie.streamIcon, selected, selected, "vod", movie.vodId)

@Composable
fun SeriesCard(series: SeriesCacheEntity, selected: Boolean) =
    catalogItem(series.name, series.cover, selected, selected, "series", series.seriesId)

/** A most-watched channel with what its short guide has on now (and its progress) and next. */
@Composable
fun LiveChannelCard(channel: UpstreamLiveStream, selected: Boolean, state: HomeUiState, nowSeconds: Long) {
    val guide = state.programas[channel.streamId].orEmpty()
    val now = guide.indexOfFirst { it.start <= nowSeconds && nowSeconds < it.end }
    val current = guide.getOrNull(now)
    val progress = current?.let { (nowSeconds - it.start).toFloat() / (it.end - it.start).coerceAtLeast(1L) }
    val next = if (now >= 0) guide.getOrNull(now + 1) else guide.firstOrNull { it.start > nowSeconds }
    catalogCard(
        ChannelCard(channel.name.orEmpty(), channel.streamIcon, null, current?.title, null, progress, next?.title),
        selected,
    )
}

/** A programme that started a while ago: its channel, title, how long ago and its progress. */
@Composable
fun RecentProgramCard(program: JustStartedItem, selected: Boolean, nowSeconds: Long) {
    val minutes = (nowSeconds - program.start) / 60L
    val progress = ((nowSeconds - program.start).toFloat() / (program.end - program.start).coerceAtLeast(1L)).coerceIn(0f, 1f)
    catalogCard(
        ChannelCard(
            program.channelName.orEmpty(), program.channelIcon, program.category, program.title,
            if (minutes <= 0) "EMPEZÓ AHORA" else "EMPEZÓ HACE $minutes MIN", progress, null,
        ),
        selected,
    )
}

/**
 * The saved positions of the home rows, as ScheduleUtils.parseSectionPairs reads them back:
 * "SECCION=índice|clave" entries joined by ';' (the key is left empty when the row has none).
 */
fun encodeSavedPositions(
    indexes: SnapshotStateMap<ActivationStatus, Int>,
    keys: SnapshotStateMap<ActivationStatus, String>,
): String = (indexes.keys + keys.keys).joinToString(";") { section ->
    section.name + "=" + (indexes[section] ?: 0) + "|" + (keys[section] ?: "")
}

/** The notes of the installed version ([versionCode]) that were not shown yet: ScheduleUtils.showWhatsNew. */
@Composable
fun NewReleasesDialog(versionCode: Long, onOpen: () -> Unit, onDismiss: () -> Unit) {
    val version = ReleaseHistory.versions.firstOrNull { it.versionCode == versionCode } ?: return
    ScheduleUtils.showWhatsNew(version, onDismiss, onOpen)
}
