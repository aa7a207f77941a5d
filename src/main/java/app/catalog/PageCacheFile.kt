/*
 * Stores a FilteredItems snapshot as a binary file, loads it back, and builds PageEntry values
 * from catalog pages. writeCache and readCache share one layout: a header (magic, format version
 * 1, FilteredItems.joinedIds, owner id, version, count), then one record per entry, with fields
 * written and read in the same order. Nullable values are stored as sentinels. A missing file, a
 * header mismatch or any read error makes readCache return null instead of throwing.
 */
package app.catalog

import app.classification.Section
import app.classification.TitleMatcher
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException

object PageCacheFile {

    fun createEntry(page: CatalogEntry): PageEntry {
        // The stored year is used first; TitleMatcher.parseYear on the name is called only when it
        // is null, and the key comes from TitleMatcher.normalize.
        val y = page.year
            ?: TitleMatcher.parseYear(page.name)
        return PageEntry(page, TitleMatcher.normalize(page.name), y)
    }

    @Throws(IOException::class)
    fun writeCache(i: FilteredItems, file: File) {
        val items = i.items
        // Data goes first to a temp file beside the target, named after it plus System.nanoTime(),
        // so the final name is only reached by a rename.
        val file1 = File(file.parentFile, "${file.name}.${System.nanoTime()}.tmp")
        DataOutputStream(file1.outputStream().buffered(64 * 1024)).use { out ->
            out.writeInt(0x4554_5649)
            out.writeInt(1)
            out.writeUTF(FilteredItems.joinedIds)
            out.writeLong(i.ownerId)
            out.writeLong(i.version)
            out.writeInt(items.size)
            for (e in items) {
                val page = e.page
                val id = page.id
                val genres = page.genres
                out.writeInt(id)
                out.writeUTF(page.name)
                out.writeShort(genres.size)
                for (g in genres) {
                    out.writeUTF(g)
                }
                // Section se codifica como (ordinal + 1) donde 0 = null,
                // 1..N = ordinal del enum Section.
                val sec = page.section
                out.writeByte(if (sec != null) sec.ordinal + 1 else 0)
                out.writeLong(page.addedAt)
                val yv = page.year
                // A null year or position becomes Int.MIN_VALUE and a null rating becomes NaN;
                // readCache turns these back into null.
                out.writeInt(yv ?: Int.MIN_VALUE)
                val rv = page.rating
                out.writeDouble(rv ?: Double.NaN)
                out.writeUTF(e.clave)
                out.writeInt(e.position ?: Int.MIN_VALUE)
            }
        }
        // If renameTo fails, the target is deleted and the rename tried once more; if that also
        // fails, the temp file is removed.
        if (!file1.renameTo(file)) {
            // Si el renombre falla, se borra el destino y se reintenta.
            file.delete()
            if (!file1.renameTo(file)) file1.delete()
        }
    }

    /**
     * Lee un cache escrito por [writeCache]. Devuelve null si el archivo no
     * existe, el magic, la version o los ids no coinciden, o la lectura falla.
     */
    fun readCache(file: File): FilteredItems? {
        return try {
            if (!file.exists()) return null
            DataInputStream(file.inputStream().buffered(64 * 1024)).use { data ->
                val magic = data.readInt()
                // These are non-local returns out of the use lambda, so the stream is still
                // closed.
                if (magic != 0x4554_5649) return null
                val version = data.readInt()
                when (version) {
                    1 -> {
                        val joinedIds = data.readUTF()
                        // Caches written with a different joinedIds are rejected, as is any format
                        // version other than 1.
                        if (joinedIds != FilteredItems.joinedIds) return null
                        val ownerId = data.readLong()
                        val version = data.readLong()
                        val n = data.readInt()
                        val tiers = Section.entries
                        val out = ArrayList<PageEntry>(n)
                        // A truncated file throws EOFException here, which the catch turns into
                        // null.
                        repeat(n) {
                            val id = data.readInt()
                            val name = data.readUTF()
                            val genresSize = data.readShort().toInt()
                            val genres = ArrayList<String>(genresSize).apply {
                                repeat(genresSize) { add(data.readUTF()) }
                            }
                            val sectionOrd = data.readByte().toInt()
                            val addedAt = data.readLong()
                            val yv = data.readInt()
                            val year = if (yv == Int.MIN_VALUE) null else yv
                            val rv = data.readDouble()
                            val rating = if (rv.isNaN()) null else rv
                            val clave = data.readUTF()
                            val idx = data.readInt()
                            val position = if (idx == Int.MIN_VALUE) null else idx
                            // Byte 0 means no section, otherwise it is ordinal + 1, so byte 3 maps
                            // to Section.entries[2]; an out-of-range byte throws into the catch.
                            val section = if (sectionOrd == 0) null
                            else tiers[sectionOrd - 1]
                            out += PageEntry(
                                page = CatalogEntry(
                                    id = id,
                                    name = name,
                                    genres = genres,
                                    section = section,
                                    addedAt = addedAt,
                                    year = year,
                                    rating = rating,
                                ),
                                clave = clave,
                                position = position,
                            )
                        }
                        FilteredItems(ownerId, version, out)
                    }
                    else -> null
                }
            }
        } catch (t: Throwable) {
            // Because Throwable is caught, a malformed string or a bad index gives null, the same
            // result as a missing file.
            null
        }
    }
}
