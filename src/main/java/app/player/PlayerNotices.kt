/*
 * Draws the player's centered resume and already-watched notices, and groups helpers for recording
 * a server reply, formatting a score, classifying seek keys and picking a value by
 * ConnectionState. Both notices format the last-watched time against today's date in the system
 * time zone, pick "lo" or "la" wording from isMale, and lay a NoticePanel over backgroundOverlay
 * with buttons from ResumeDialogButtons or RewatchDialogButtons. parseServerResponse returns
 * nothing; it replaces the shared lastServerResponse, so callers read that field after the call.
 */
package app.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppColors
import app.ui.NoticePanel
import app.ui4.backgroundOverlay
import app.ui4.ActionLine
import app.ui4.ButtonStyle
import app.ui4.optionList
import app.player.KeyAction as PlayerAction
import app.player.RemainingTimeCard as RemainingTimeLabel
import app.player.TimeFormatter as WatchDateFormatter
import com.dorvivik.core.network.panel.avisos.RespuestaDelServidor
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import app.ui4.ThemeColors

object PlayerNotices {
    @JvmField @Volatile var lastServerResponse: RespuestaDelServidor? = null
    @JvmField @Volatile var responseReady: Boolean = false

    @Composable
    @JvmStatic
    fun continueWatchingNotice(
        title: String?,
        isMale: Boolean,
        positionMs: Long,
        durationMs: Long,
        lastWatchedMs: Long,
        onContinuar: () -> Unit,
        onDesdeElPrincipio: () -> Unit,
    ) {
        // formatRelativeDate may give null, and the message then drops the date, reading for
        // example "Lo dejaste a medias."
        val resumeDateText = WatchDateFormatter.formatRelativeDate(lastWatchedMs, LocalDate.now(), ZoneId.systemDefault())
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            backgroundOverlay()
            val resumePronoun = if (isMale) "Lo" else "La"
            val continuarVienbody = if (resumeDateText == null) {
                "$resumePronoun dejaste a medias."
            } else {
                "$resumePronoun dejaste a medias $resumeDateText."
            }
            // The footer takes durationMs before positionMs, which is the reverse of this
            // function's parameter order.
            NoticePanel(
                accent = AppColors.AZUL,
                heading = "CONTINUAR VIENDO",
                title = title,
                message = continuarVienbody,
                widthFraction = 0.35f,
                footer = { RemainingTimeLabel(durationMs, positionMs) },
                actions = { ResumeDialogButtons(positionMs, onContinuar, onDesdeElPrincipio) },
            )
        }
    }

    @Composable
    @JvmStatic
    fun alreadyWatchedNotice(
        title: String?,
        isMale: Boolean,
        lastWatchedMs: Long,
        onVolverAVer: () -> Unit,
        onCancelar: () -> Unit,
    ) {
        val watchedDateText = WatchDateFormatter.formatRelativeDate(lastWatchedMs, LocalDate.now(), ZoneId.systemDefault())
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            backgroundOverlay()
            val heading = if (isMale) "YA LO HAS VISTO" else "YA LA HAS VISTO"
            // Without a date the pronoun follows "Ya" mid-sentence and is lowercase; with a date
            // it opens the sentence and is capitalized.
            val watchedBody = when {
                watchedDateText == null -> {
                    val pronoun = if (isMale) "lo" else "la"
                    "Ya $pronoun terminaste. ${if (isMale) "¿Quieres volver a verlo?" else "¿Quieres volver a verla?"}"
                }
                else -> {
                    val pronoun = if (isMale) "Lo" else "La"
                    "$pronoun terminaste $watchedDateText. ${if (isMale) "¿Quieres volver a verlo?" else "¿Quieres volver a verla?"}"
                }
            }
            NoticePanel(
                accent = ThemeColors.primary,
                heading = heading,
                title = title,
                message = watchedBody,
                widthFraction = 0.28f,
                actions = { RewatchDialogButtons(isMale, onVolverAVer, onCancelar) },
            )
        }
    }

    @JvmStatic
    fun parseServerResponse(
        httpCode: Int,
        headers: Map<String, List<String>>,
        bodyBytes: Long?,
    ) {
        // Header names are matched ignoring case, and only the first value of the first matching
        // header is used; a content-length that does not parse becomes null.
        val contentTypeRaw = headers.entries
            .firstOrNull { it.key.equals("content-type", ignoreCase = true) }
            ?.value?.firstOrNull()
        val contentLengthRaw = headers.entries
            .firstOrNull { it.key.equals("content-length", ignoreCase = true) }
            ?.value?.firstOrNull()?.toLongOrNull()
        // A known body size wins over the header, so bodyBytes 512 with content-length 100 records
        // 512.
        val contentLength = bodyBytes ?: contentLengthRaw
        // The content type is cut to 80 characters; the last field is null when the length is
        // unknown and true only for a length of zero.
        lastServerResponse = RespuestaDelServidor(
            httpCode,
            contentTypeRaw?.take(80),
            contentLength,
            contentLength?.let { it == 0L },
        )
    }

    /** Usa la nota en escala de 10 si es válida; si no, la de 5 estrellas multiplicada por dos. */
    @JvmStatic
    fun formatScore(voteCountRaw: String?, rating: Double?): String {
        // The US locale always yields a dot, which is then swapped for a comma, so 8.0 becomes
        // "8,0".
        fun Double.toDotDecimal(): String =
            String.format(Locale.US, "%.1f", this).replace('.', ',')

        fun from5StarScale(value: Double?): String? {
            val v = value ?: return null
            return v.takeIf { it > 0.0 }?.let { (it * 2).toDotDecimal() }
        }

        // A comma is turned into a dot before parsing, so "7,5" parses as 7.5 and returns "7,5";
        // zero, negative or unparsable text falls through to the rating.
        if (voteCountRaw != null) {
            val parsed = voteCountRaw.replace(',', '.').trim().toDoubleOrNull()
            val from10 = parsed?.takeIf { it > 0.0 }
            if (from10 != null) return from10.toDotDecimal()
        }
        // The rating is doubled, so 3.8 gives "7,6"; when the rating is null or not positive and
        // no usable voteCountRaw exists, the result is an empty string.
        return from5StarScale(rating) ?: ""
    }

    /** Izquierda, derecha, avance y retroceso. */
    @JvmStatic
    fun isSeekAction(action: PlayerAction): Boolean = action == PlayerAction.IZQUIERDA ||
        action == PlayerAction.DERECHA || action == PlayerAction.AVANCE || action == PlayerAction.RETROCESO

    /**
     * Every forward action is also a seek action, so a seek action for which this returns false is
     * IZQUIERDA or RETROCESO.
     */
    @JvmStatic
    fun isForwardAction(action: PlayerAction): Boolean =
        action == PlayerAction.DERECHA || action == PlayerAction.AVANCE

    /** El tercer estado devuelve siempre 2. */
    @JvmStatic
    fun selectByOrdinal(first: Int, second: Int, state: ConnectionState): Int =
        when (state.ordinal) {
            // The choice follows the declaration order of ConnectionState, so reordering its
            // entries changes which argument comes back.
            0 -> first
            1 -> second
            2 -> 2
            else -> throw NoWhenBranchMatchedException()
        }
}

/** The resume notice's buttons: go on from [positionMs], or from the start. */
@Composable
fun ResumeDialogButtons(positionMs: Long, onContinuar: () -> Unit, onDesdeElPrincipio: () -> Unit) {
    // The continue label carries positionMs as formatted by formatDuration, and this option is
    // listed first with the principal style.
    optionList(
        listOf(
            ActionLine("Continuar desde " + WatchDateFormatter.formatDuration(positionMs), ButtonStyle.PRINCIPAL, onContinuar),
            ActionLine("Desde el principio", ButtonStyle.CRISTAL, onDesdeElPrincipio),
        ),
        "continuar",
    )
}

/** The watched notice's buttons; [isMale] picks between the "verlo" and "verla" wording. */
@Composable
fun RewatchDialogButtons(isMale: Boolean, onVolverAVer: () -> Unit, onCancelar: () -> Unit) {
    optionList(
        listOf(
            ActionLine(if (isMale) "Volver a verlo" else "Volver a verla", ButtonStyle.PRINCIPAL, onVolverAVer),
            ActionLine("Cancelar", ButtonStyle.CRISTAL, onCancelar),
        ),
        "vista",
    )
}

/** The three states that [PlayerNotices.selectByOrdinal] picks from, in their declared order. */
enum class ConnectionState { PRIMERO, SEGUNDO, TERCERO }
