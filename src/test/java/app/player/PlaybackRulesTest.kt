package app.player

import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import app.vpn.ErrorKind
import java.io.EOFException
import java.io.IOException
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaybackRulesTest {
    private fun http(code: Int) = HttpDataSource.InvalidResponseCodeException(
        code, null, null, emptyMap(), DataSpec(Uri.parse("http://127.0.0.1/movie/1.mkv")), ByteArray(0),
    )

    private fun error(code: Int, cause: Throwable? = null) = PlaybackException("x", cause, code)

    @Test fun errorScreenKindFollowsTheHttpStatusThenTheDecoderThenTheNetwork() {
        val badHttp = PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
        assertEquals(ErrorKind.NOT_FOUND, PlaybackErrorMapper.mapError(error(badHttp, IOException(http(404)))))
        assertEquals(ErrorKind.UNAUTHORIZED, PlaybackErrorMapper.mapError(error(badHttp, http(403))))
        assertEquals(ErrorKind.SERVICE_ERROR, PlaybackErrorMapper.mapError(error(badHttp, http(503))))
        assertEquals(ErrorKind.OTHER, PlaybackErrorMapper.mapError(error(badHttp, http(302))))
        assertEquals(ErrorKind.DEVICE_UNSUPPORTED, PlaybackErrorMapper.mapError(error(4001)))
        assertEquals(ErrorKind.CONTENT_DAMAGED, PlaybackErrorMapper.mapError(error(3002)))
        assertEquals(ErrorKind.STREAM_CUT, PlaybackErrorMapper.mapError(error(2001, IOException(EOFException()))))
        assertEquals(ErrorKind.NETWORK, PlaybackErrorMapper.mapError(error(2002)))
        assertEquals(ErrorKind.NOT_FOUND, PlaybackErrorMapper.mapError(error(2005)))
    }

    @Test fun fastForwardStepsGrowWithTheLevelAndSeeksStopBeforeTheEnd() {
        // 10 minutes ahead: 600 s / 384 rounds to 2, then 600 / 192 = 3, then 600 / 96 = 6.
        assertEquals(listOf(2, 3, 6), (0..2).map { SeekMath.computeStep(it, 600_000L) })
        // Each level is at least one more than the one before, even for short targets.
        assertEquals(listOf(2, 3, 4), (0..2).map { SeekMath.computeStep(it, 1_000L) })
        assertEquals(4_000L, SeekMath.clampSeek(9_000L, 5_000L))
        assertEquals(0L, SeekMath.clampSeek(-500L, 5_000L))
        assertEquals(9_000L, SeekMath.clampSeek(9_000L, 0L))
    }

    @Test fun resumePromptSaysWhenTheTitleWasLastWatched() {
        val today = LocalDate.of(2026, 3, 1)
        val utc = ZoneOffset.UTC
        fun at(day: LocalDate) = day.atTime(20, 0).toInstant(utc).toEpochMilli()
        assertEquals("hoy", TimeFormatter.formatRelativeDate(at(today), today, utc))
        assertEquals("ayer", TimeFormatter.formatRelativeDate(at(LocalDate.of(2026, 2, 28)), today, utc))
        assertEquals("el 5 de enero", TimeFormatter.formatRelativeDate(at(LocalDate.of(2026, 1, 5)), today, utc))
        assertEquals("el 5 de mayo de 2025", TimeFormatter.formatRelativeDate(at(LocalDate.of(2025, 5, 5)), today, utc))
        assertNull(TimeFormatter.formatRelativeDate(0L, today, utc))
    }

    @Test fun audioMenuNamesTracksInSpanishAndTellsTwinsApart() {
        assertEquals("Español", AudioTrackLabels.displayLanguageName(0, "spa", null))
        assertEquals("Inglés", AudioTrackLabels.displayLanguageName(1, "en-US", "ignored"))
        assertEquals("Pista 2", AudioTrackLabels.displayLanguageName(1, "und", "Audio [Track 2]"))
        assertEquals("Pista 3", AudioTrackLabels.displayLanguageName(2, null, " "))
        // Of Spanish, Spanish and one other, the other is the original version.
        assertEquals(setOf(2), AudioTrackLabels.findSoleUnselected(arrayListOf(true, true, false)))
        val twins = arrayListOf(PistaEnPantalla("Español", null, true), PistaEnPantalla("Español", null, false))
        assertEquals(listOf("5.1", "Estéreo"), AudioTrackLabels.disambiguateLabels(twins, listOf("5.1", "Estéreo")).map { it.detalle })
        assertEquals(listOf("Pista 1", "Pista 2"), AudioTrackLabels.disambiguateLabels(twins, listOf("5.1", "5.1")).map { it.detalle })
    }
}
