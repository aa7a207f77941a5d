package com.dorvivik.core.network.cargador

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Las semillas de los títulos (cabecera y cola ya leídas), guardadas en disco
 * en un fichero propio por título. Solo se conservan las [maximo] más recientes.
 */
internal class IndicesGuardados(
    private val dir: File,
    private val maximo: Int = MAXIMO,
) {
    /** Guarda la semilla de un título. Los errores se ignoran. */
    @Synchronized
    fun guardar(clave: String, s: Cargador.Semilla) {
        // I/O failures, a full disk included, are swallowed; the title is then left without a
        // saved index.
        runCatching {
            dir.mkdirs()
            val temp = File(dir, "$clave.tmp")
            DataOutputStream(BufferedOutputStream(FileOutputStream(temp), 8192)).use { out ->
                out.writeInt(MARCA)
                out.writeLong(s.total)
                out.writeLong(s.colaDesde)
                out.writeInt(s.cabecera.size)
                out.writeInt(s.cola.size)
                out.write(s.cabecera)
                out.write(s.cola)
            }
            // Se escribe bajo un nombre provisional y luego se renombra, para
            // no dejar un índice a medio escribir con el nombre definitivo.
            val destino = fichero(clave)
            // renameTo does not reliably replace an existing file on every platform, so the old
            // index goes first.
            destino.delete()
            if (!temp.renameTo(destino)) temp.delete()
            // This runs after every save, so the new index counts too: with the default of 4, a
            // fifth title evicts the least recently modified one.
            podar()
        }
    }

    /** Levanta la semilla de un título, o null si no hay nada guardado o no se puede leer. */
    @Synchronized
    fun leer(clave: String): Cargador.Semilla? {
        val fichero = fichero(clave)
        if (!fichero.isFile) return null
        val leido = runCatching {
            DataInputStream(BufferedInputStream(FileInputStream(fichero), 8192)).use { inp ->
                if (inp.readInt() != MARCA) return@use null
                val total = inp.readLong()
                val colaDesde = inp.readLong()
                // Los tamaños vienen del fichero: se acotan antes de reservar memoria.
                val tamCabecera = inp.readInt().coerceIn(0, MAX_BYTES)
                val tamCola = inp.readInt().coerceIn(0, MAX_BYTES)
                val cabecera = ByteArray(tamCabecera)
                val cola = ByteArray(tamCola)
                // readFully throws on a truncated file, which also ends in deletion.
                inp.readFully(cabecera)
                inp.readFully(cola)
                Cargador.Semilla(total, cabecera, colaDesde, cola)
            }
        }.getOrNull()

        // Un índice que no se ha podido leer se borra.
        if (leido == null) {
            runCatching { fichero.delete() }
        } else {
            // Se renueva la fecha para que la poda conserve lo que se consulta.
            runCatching { fichero.setLastModified(System.currentTimeMillis()) }
        }
        return leido
    }

    /** Borra todos los ficheros del directorio. */
    @Synchronized
    fun borrarTodo() {
        runCatching { dir.listFiles()?.forEach { it.delete() } }
    }

    private fun fichero(clave: String): File = File(dir, "$clave.indice")

    /** Deja solo los [maximo] índices modificados más recientemente. */
    private fun podar() {
        // Only .indice files count, so leftover .tmp files never take a slot.
        val ficheros = dir.listFiles { fichero -> fichero.name.endsWith(".indice") } ?: return
        ficheros.sortedByDescending { it.lastModified() }
            .drop(maximo)
            .forEach { it.delete() }
    }

    companion object {
        const val MAXIMO = 4
        private const val MARCA = 0x45544931 // "ETI1"
        private const val MAX_BYTES = 16 shl 20
    }
}
