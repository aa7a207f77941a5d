package com.dorvivik.core.network.cache

import android.content.Context
import android.util.Log
import androidx.sqlite.db.SupportSQLiteDatabase
import java.security.SecureRandom

/**
 * El diario de cambios del catálogo.
 *
 * Cada alta, baja o cambio de un título en `vod_cache` o `series_cache` deja
 * en `cambios_catalogo` su tipo y su id. Lo anotan triggers, así que toda
 * escritura en esas tablas queda en el diario. Los lectores apuntan hasta qué
 * `seq` leyeron y [podar] borra lo que todos ya leyeron.
 */
object DiarioDelCatalogo {
    /**
     * Stored in the tipo column by the triggers. Changing a value misreads lines already in the
     * journal.
     */
    const val PELICULAS = 1
    const val SERIES = 2

    /** Máximo de líneas que el diario conserva aunque un lector se haya
     * quedado atrás. */
    const val TOPE_DE_LINEAS = 30_000L

    /**
     * Each reader keeps its seq under its own name and its epoch under that name plus ".epoca".
     */
    private const val LECTORES = "etv_diario_lectores"

    /** Columnas cuyos cambios se anotan en el diario. */
    private const val COLUMNAS = "name, genre, categoryId, releaseDate, seccion, generosClas, anio, added, rating5Based"

    const val MAXIMO_POR_CAMBIOS = 4_000

    /** El lector [lector] quedó actualizado hasta la [seq] del diario de la
     * [epoca] que leyó. */
    fun apuntarLector(context: Context, lector: String, epoca: Long, seq: Long) {
        // Failures to save are swallowed, and apply writes asynchronously.
        runCatching {
            context.getSharedPreferences(LECTORES, Context.MODE_PRIVATE)
                .edit().putLong("$lector.epoca", epoca).putLong(lector, seq).apply()
        }
    }

    /** ¿Un lector que quedó en [desde] puede leer todos los cambios que le
     * faltan? Sí si ya está al día, o si [desde] cae dentro de lo que el diario
     * todavía guarda (desde [primero] − 1). */
    fun completo(desde: Long, primero: Long, ultimo: Long): Boolean =
        desde == ultimo || (desde in 0..<ultimo && primero > 0 && desde >= primero - 1)

    /** Las tablas del diario y de su época. */
    fun crearTablas(db: SupportSQLiteDatabase) {
        // AUTOINCREMENT keeps seq from being reused after pruning, so a reader's saved seq never
        // points at a newer line.
        db.execSQL("CREATE TABLE IF NOT EXISTS cambios_catalogo (seq INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tipo INTEGER NOT NULL, id INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS catalogo_epoca (id INTEGER NOT NULL, valor INTEGER NOT NULL, PRIMARY KEY(id))")
    }

    /** Los triggers del catálogo y la época del diario. Todo IF NOT EXISTS u
     * OR IGNORE: se puede correr las veces que haga falta. */
    fun instalar(db: SupportSQLiteDatabase) {
        for ((tabla, col, tipo) in listOf(
            Triple("vod_cache", "vodId", PELICULAS),
            Triple("series_cache", "seriesId", SERIES)
        )) {
            db.execSQL("CREATE TRIGGER IF NOT EXISTS diario_${tabla}_alta AFTER INSERT ON $tabla BEGIN INSERT INTO cambios_catalogo(tipo, id) VALUES ($tipo, NEW.$col); END")
            db.execSQL("CREATE TRIGGER IF NOT EXISTS diario_${tabla}_baja AFTER DELETE ON $tabla BEGIN INSERT INTO cambios_catalogo(tipo, id) VALUES ($tipo, OLD.$col); END")
            // Solo se anotan los cambios de las columnas de COLUMNAS.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS diario_${tabla}_cambio AFTER UPDATE OF $COLUMNAS ON $tabla BEGIN INSERT INTO cambios_catalogo(tipo, id) VALUES ($tipo, NEW.$col); END")
        }
        // Época aleatoria y positiva; solo se fija la primera vez.
        db.execSQL("INSERT OR IGNORE INTO catalogo_epoca(id, valor) VALUES (0, ${SecureRandom().nextLong() and Long.MAX_VALUE})")
    }

    /** Hasta dónde leyó el lector menos avanzado, pero sin conservar nunca más
     * de [TOPE_DE_LINEAS] líneas: `max(ultimo − TOPE, min(menor leído, ultimo))`. */
    fun hastaDondePodar(leidos: List<Long>, ultimo: Long): Long {
        // An empty list, or a reader past ultimo, clamps to ultimo. Example: read [120, 500],
        // ultimo 40_000 gives max(10_000, 120) = 10_000.
        val rezagadoAlMenos = minOf(leidos.minOrNull() ?: ultimo, ultimo)
        return maxOf(ultimo - TOPE_DE_LINEAS, rezagadoAlMenos)
    }

    /**
     * Borra el diario hasta donde ya leyó el lector menos avanzado de esta
     * misma época, pero nunca conserva más de [TOPE_DE_LINEAS] líneas.
     */
    suspend fun podar(dao: CatalogCacheDao, context: android.content.Context) {
        val epoca = dao.epocaDelDiario() ?: return
        val ultimo = dao.ultimoDelDiario()
        val prefs = context.getSharedPreferences(LECTORES, Context.MODE_PRIVATE)
        // Readers saved under another epoch are ignored, so they never hold back pruning. The -1
        // default never matches because the epoch is non-negative.
        val leidos = prefs.all.keys
            .filter { !it.endsWith(".epoca") && prefs.getLong("$it.epoca", -1) == epoca }
            .map { prefs.getLong(it, 0L) }
        val podarSin = hastaDondePodar(leidos, ultimo)
        // There is nothing to delete when the cutoff is not positive or the oldest line is already
        // past it.
        if (podarSin <= 0 || dao.primeroDelDiario() > podarSin) return
        if (dao.primeroDelDiario() == ultimo) return
        val podadas = dao.podarDiario(podarSin)
        if (podadas > 0) Log.w("DiarioDelCatalogo", "Diario podado hasta $podarSin: $podadas líneas (lectores ${leidos.size})")
    }
}
