/*
 * Bundles many one-argument steps into one Function1, with variant choosing which step runs on the
 * argument. The variants cover byte-to-hex formatting, coroutine-context element filtering, cursor
 * reading, text sanitising, telemetry recording, file checks and forwarding a Statement to catalog
 * cache DAO helpers. Each branch casts the argument to the type it needs, so the caller must pass
 * the matching type for the variant.
 */
package app.flow

import app.collections.IntList
import app.coroutines.DispatchInterceptor
import app.coroutines.ErrorHandlerElement
import app.telemetry.Telemetry
import app.util.KeyEventUtils
import com.dorvivik.core.network.cache.BusquedaEnCatalogo
import com.dorvivik.core.network.cache.CatalogCacheDao_Impl
import database.Cursor2
import database.Statement
import java.io.File
import kotlin.coroutines.CoroutineContext

class SwitchFunction public constructor(
    val variant: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (this.variant) {
            0 -> {
            val b: Byte = p1 as Byte
            // Produces lowercase two-digit hex, and a Byte argument formats as unsigned, so 10
            // gives "0a" and -1 gives "ff".
            return String.format("%02x", b)
        }

            1 -> {
            val element: CoroutineContext.Element? = p1 as CoroutineContext.Element?
            return element as? ErrorHandlerElement
        }

            2 -> {
            return (p1 as CoroutineContext.Element?) as? DispatchInterceptor
        }

            3 -> {
            val stmt: Cursor2 = p1 as Cursor2
        return stmt.step()
        }

            4 -> {
            val stmt: Cursor2 = p1 as Cursor2
        val result: IntList = IntList()
        while (stmt.step()) {
            // Collects column 0 of every row, narrowing each Long to Int, until step reports no
            // more rows.
            result.add(stmt.getLong(0).toInt())
        }
        return KeyEventUtils.build(result)
        }

            5 -> {
            val text: String = p1 as String
            // Strips everything but ASCII letters, digits, underscore and hyphen, so "ab c!"
            // becomes "abc". If nothing remains, the fallback word is returned.
            val raw: String = Regex("[^A-Za-z0-9_-]").replace(text, "")
            return if (raw.isBlank()) "desconocido" else raw
        }

            6 -> {
            val b: Byte = p1 as Byte
            // Works like variant 0 but in uppercase, so 10 gives "0A".
            return String.format("%02X", b)
        }

            7 -> {
            val error: Throwable = p1 as Throwable
        // Yields null when the throwable has no cause.
        return error.cause
        }

            8 -> {
            // Variants 8, 9 and 10 all report whether the path is an existing regular file.
            val file: File = p1 as File
        return file.isFile
        }

            9 -> {
            val file: File = p1 as File
        return file.isFile
        }

            10 -> {
            val file: File = p1 as File
        return file.isFile
        }

            11 -> {
            val text: String = p1 as String
        // Only the first 64 characters are sent, and any failure from recording is swallowed so
        // the caller always gets Unit.
        runCatching {
            Telemetry.recordAction(text.take(64))
        }
            return Unit
        }

            12 -> {
            val text: String = p1 as String
        return BusquedaEnCatalogo.toPlaceholder(text)
        }

            13 -> {
            val stmt: Statement = p1 as Statement
        // Variants 13 through 28 and the fallback each hand the Statement to one
        // CatalogCacheDao_Impl helper and return its result unchanged.
        return CatalogCacheDao_Impl.runCatalogQuery(stmt)
        }

            14 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.contarSeriesPorSeccion2(stmt)
        }

            15 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.getVodWithGenres2(stmt)
        }

            16 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.countVodCoverOutsideTmdb(stmt)
        }

            17 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.getVodUnclassified(stmt)
        }

            18 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.cuandoSeBajoLaGuia2(stmt)
        }

            19 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.medidaDeLaGuia2(stmt)
        }

            20 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.clearAllLiveCategories2(stmt)
        }

            21 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.clearAllEpg2(stmt)
        }

            22 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.clearAllPlaybackEnginePrefs2(stmt)
        }

            23 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.clearAllSeries2(stmt)
        }

            24 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.runCatalogStatement(stmt)
        }

            25 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.todosLosCanales2(stmt)
        }

            26 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.getSeriesWithoutGenre2(stmt)
        }

            27 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.runCatalogOperation(stmt)
        }

            28 -> {
            val stmt: Statement = p1 as Statement
        return CatalogCacheDao_Impl.deleteAllLiveStreams(stmt)
        }

            else -> {
            val stmt: Statement = p1 as Statement
        // Any variant above 28, or a negative one, lands here.
        return CatalogCacheDao_Impl.countVodBySection(stmt)
        }
        }
    }
}
