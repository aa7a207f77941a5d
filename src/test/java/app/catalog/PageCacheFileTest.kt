/*
 * Checks that a page cache written to disk reads back with the same owner id, version and entries
 * in order, that dropping ids from a read cache keeps the rest, and that a file holding other
 * content reads as null.
 */
package app.catalog

import app.classification.Section
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PageCacheFileTest {
    @Test fun indexSurvivesTheDiskAndForeignFilesAreRejected() {
        val dir = Files.createTempDirectory("indice").toFile()
        val file = File(dir, "indice_cine.bin")
        val entries = listOf(
            CatalogEntry(1, "Dune (2021)", listOf("Drama"), Section.GENEROS, 5L, null, 7.5),
            CatalogEntry(2, "Otra", emptyList(), null, 6L, 1999, null),
        ).map { PageCacheFile.createEntry(it) }
        PageCacheFile.writeCache(FilteredItems(3, 4, entries), file)
        val read = PageCacheFile.readCache(file)!!
        assertEquals(listOf(3L, 4L), listOf(read.ownerId, read.version))
        assertEquals(entries.map { it.page to it.cacheKey }, read.items.map { it.page to it.cacheKey })
        // Only the entry with page id 1 is passed to withoutItems, so of ids 1 and 2 just 2
        // remains.
        assertEquals(listOf(2), read.withoutItems(listOf(1), ArrayList<PageEntry>(), 5).items.map { it.page.id })
        file.writeText("no es un índice")
        // Plain text where the written format is expected gives null, not an exception.
        assertNull(PageCacheFile.readCache(file))
        dir.deleteRecursively()
    }
}
