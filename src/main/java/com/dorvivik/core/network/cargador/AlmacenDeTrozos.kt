package com.dorvivik.core.network.cargador

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Slice cache on disk: one `<index>.trozo` file per slice of [tamanoTrozo] bytes under
 * [dir]. Slices can be written in any order; only the ranges that have actually been
 * written are remembered (ruler in memory), so [disponible] answers how much is ready
 * from a given offset. The directory is emptied when the cache is created.
 */
internal class AlmacenDeTrozos(
    private val dir: File,
    /** Slice size, [TROZO] (1 MiB) by default. */
    val tamanoTrozo: Int = TROZO,
) {
    // Marks what's filled in disk (index → FILLED ranges [desde, hasta)).
    private val llenos = HashMap<Long, MutableList<IntArray>>() // index -> [[desde, hasta], ...]
    // Open handles in access order; [abrir] keeps at most 6 of them.
    private val abiertos = LinkedHashMap<Long, RandomAccessFile>(8, 0.75f, true)

    /**
     * Starts empty on every creation: the ranges in llenos are not persisted, so any slice files
     * already in dir are deleted rather than trusted.
     */
    init {
        dir.mkdirs()
        dir.listFiles()?.forEach { it.delete() }
    }

    /**
     * Devuelve el descriptor abierto del trozo, abriéndolo si hace falta y cerrando
     * los usados hace más tiempo cuando hay más de 6 abiertos.
     */
    @Throws(FileNotFoundException::class)
    private fun abrir(indice: Long): RandomAccessFile {
        // A hit goes through get(), which in this access-ordered map moves the handle to the end,
        // so the first entry is always the least recently used.
        abiertos[indice]?.let { return it }
        // borrarTodo deletes the directory itself, so a later write has to recreate it.
        if (!dir.isDirectory) dir.mkdirs()
        // rw: the same handle serves both escribir and leer.
        val fichero = RandomAccessFile(fichero(indice), "rw")
        abiertos[indice] = fichero
        // The handle just inserted sits last, so eviction never closes the one being returned.
        while (abiertos.size > 6) {
            val primero = abiertos.entries.first()
            runCatching { primero.value.close() }
            abiertos.remove(primero.key)
        }
        return fichero
    }

    /** Marca [desde, hasta) como escrito en el trozo.
     *
     *  Absorbe los tramos existentes que toquen o crucen el rango y guarda la
     *  lista ya colapsada y ordenada por inicio.
     */
    private fun anotar(indice: Long, desde: Int, hasta: Int) {
        var nuevoDesde = desde
        var nuevoHasta = hasta
        val lista = llenos.getOrPut(indice) { mutableListOf() }
        val intactos = mutableListOf<IntArray>()
        for (tramo in lista) {
            // With >= and <=, ranges that only touch also merge: [0, 10) plus [10, 20) gives [0,
            // 20). The list stays disjoint, so finDelTramo finds at most one match.
            if (tramo[1] >= nuevoDesde && tramo[0] <= nuevoHasta) {
                // Toca o cruza el nuevo: se funde dentro y se olvida su entrada.
                nuevoDesde = minOf(nuevoDesde, tramo[0])
                nuevoHasta = maxOf(nuevoHasta, tramo[1])
            } else {
                intactos.add(tramo)
            }
        }
        intactos.add(intArrayOf(nuevoDesde, nuevoHasta))
        if (intactos.size > 1) intactos.sortBy { it[0] }
        llenos[indice] = intactos
    }

    private fun cerrar(indice: Long) {
        abiertos.remove(indice)?.let { fichero ->
            runCatching { fichero.close() }
        }
    }

    private fun fichero(indice: Long): File = File(dir, "$indice.trozo")

    private fun finDelTramo(indice: Long, dentro: Int): Int {
        val tramos = llenos[indice] ?: return -1
        // End of the range holding dentro, or -1 if that byte was never written.
        return tramos.firstOrNull { dentro >= it[0] && dentro < it[1] }?.get(1) ?: -1
    }

    /**
     * WIPES EVERYTHING: open handles, slice indexes, the slice files and the
     * directory itself.
     */
    @Synchronized
    fun borrarTodo() {
        // Copies the keys first because cerrar removes from abiertos during the loop.
        abiertos.keys.toList().forEach { cerrar(it) }
        llenos.clear()
        dir.listFiles()?.forEach { it.delete() }
        dir.delete()
    }

    /** Bytes actually written on disk (sum of the filled ranges of every slice). */
    @Synchronized
    fun bytesEnDisco(): Long = llenos.values.sumOf { rangos -> rangos.sumOf { (it[1] - it[0]).toLong() } }

    /**
     * Discards every slice that doesn't overlap [desde, hasta), as long as it ends
     * after [principio] and no later than [finalDesde].
     */
    @Synchronized
    fun conservarSolo(
        desde: Long,
        hasta: Long,
        principio: Long = 0L,
        finalDesde: Long = Long.MAX_VALUE,
    ) {
        // Slice i covers [i * tamanoTrozo, (i + 1) * tamanoTrozo). With 1 MiB slices, desde 3 MiB
        // and hasta 5 MiB keep slices 3 and 4. The keys are filtered into a new list, so removing
        // from llenos inside forEach is allowed.
        llenos.keys
            .filterNot { (it + 1L) * tamanoTrozo > desde && it * tamanoTrozo < hasta }
            .filter { (it + 1L) * tamanoTrozo > principio }
            .filter { (it + 1L) * tamanoTrozo <= finalDesde }
            .forEach { cerrar(it); fichero(it).delete(); llenos.remove(it) }
    }

    @Synchronized
    fun disponible(offset: Long): Long {
        var pos = offset
        var total = 0L
        while (true) {
            val indice = pos / tamanoTrozo
            val dentro = (pos - indice * tamanoTrozo).toInt()
            val fin = finDelTramo(indice, dentro)
            if (fin < 0) break
            total += fin - dentro
            // A run continues only when this slice is filled to its end, and the next must be
            // filled from byte 0. Offset 1.5 MiB with slice 1 filled to its end gives 512 KiB,
            // then slice 2 is checked from 0.
            if (fin < tamanoTrozo) break // slice incompleto: más adelante no hay seguido
            pos = (indice + 1) * tamanoTrozo
        }
        return total
    }

    @Synchronized
    @Throws(IOException::class)
    fun escribir(offset: Long, datos: ByteArray, desde: Int, largo: Int): Int {
        var pos = offset
        var pendiente = largo
        var src = desde
        var escrito = 0
        while (escrito < largo) {
            val indice = pos / tamanoTrozo
            val dentro = (pos - indice * tamanoTrozo).toInt()
            // Splits writes at slice boundaries: offset 1048000, largo 1000 puts 576 bytes in
            // slice 0 and 424 in slice 1. largo 0 writes nothing and returns 0.
            val tramo = minOf(pendiente, tamanoTrozo - dentro)
            abrir(indice).apply {
                seek(dentro.toLong())
                write(datos, src, tramo)
            }
            anotar(indice, dentro, dentro + tramo)
            escrito += tramo
            src += tramo
            pendiente -= tramo
            pos += tramo
        }
        return escrito
    }

    @Synchronized
    fun leer(offset: Long, destino: ByteArray, desde: Int, largo: Int): Int {
        // Limited to the contiguous written bytes, so readFully never reaches unwritten space;
        // with nothing written at offset it returns 0.
        val disponible = minOf(disponible(offset), largo.toLong()).toInt()
        var pos = offset
        var leido = 0
        while (leido < disponible) {
            val indice = pos / tamanoTrozo
            val dentro = (pos - indice * tamanoTrozo).toInt()
            val tramo = minOf(disponible - leido, tamanoTrozo - dentro)
            try {
                abrir(indice).apply {
                    seek(dentro.toLong())
                    readFully(destino, desde + leido, tramo)
                }
                leido += tramo
                pos += tramo
            } catch (e: IOException) {
                // Drop the unreadable trozo so a later disponible() doesn't report bytes
                // we can't deliver; the bytes read so far are still valid.
                cerrar(indice)
                llenos.remove(indice)
                return leido
            }
        }
        return leido
    }

    /**
     * Offset where the contiguous written run starting at desde ends.
     */
    @Synchronized
    fun primerHueco(desde: Long): Long = desde + disponible(desde)

    companion object {
        // 1 shl 20 = 1048576 bytes.
        const val TROZO = 1 shl 20
    }
}
