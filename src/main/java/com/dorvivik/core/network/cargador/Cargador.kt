package com.dorvivik.core.network.cargador

import java.io.IOException

/**
 * Una pareja de carga: un hilo propio baja el título de [remoto] a [almacen] por delante de lo que
 * lee el reproductor, dentro de su [ventana], y [leer] se lo entrega desde el disco, esperando a
 * que llegue lo que aún no está. En precarga baja solo el principio, la cola y el punto de
 * reanudar.
 */
class Cargador internal constructor(
    val clave: String,
    private val remoto: FuenteRemota,
    private val almacen: AlmacenDeTrozos,
    ventana: VentanaDelCargador.Ventana,
    private val alSuceso: (Suceso) -> Unit,
    /** El título trae índice (AVI): el punto de reanudar sale de él y no de una regla de tres. */
    private val fiable: Boolean,
    /** Se llama al cerrar, con los bytes aún en disco. */
    private val alBajar: (Cargador) -> Unit,
) {
    /** Cabecera y cola de un título ya leídas, para sembrar la próxima pareja del mismo título. */
    class Semilla(val total: Long, val cabecera: ByteArray, val colaDesde: Long, val cola: ByteArray)

    /** Lo que le pasa a la pareja, para el registro y la telemetría. */
    sealed class Suceso {
        data class Conecta(val desde: Long, val conexiones: Int, val esReconexion: Boolean) : Suceso()
        data class Suelta(val motivo: String) : Suceso()
        data class Corte(val desde: Long, val reconexiones: Int) : Suceso()
        data class Estado(
            val lleno: Boolean,
            val porDelanteMb: Long,
            val limiteMb: Long,
            val quietoS: Long,
            val movio: Boolean,
        ) : Suceso()
        object Completo : Suceso()
        data class Indice(val encontrado: Boolean, val sembrado: Boolean) : Suceso()
    }

    @Volatile
    var ventana: VentanaDelCargador.Ventana = ventana
        private set

    /** Tamaño del título; null hasta que lo diga el servidor (o una semilla). */
    @Volatile
    var total: Long? = null
        private set

    @Volatile var conexiones: Int = 0
        private set
    @Volatile var reconexiones: Int = 0
        private set
    /** El rato más largo que una conexión pasó sin traer datos. */
    @Volatile var msSinDatos: Long = 0L
        private set
    @Volatile var bytesBajados: Long = 0L
        private set
    /** El último punto anotado: tiempo de película y byte que se reproducía entonces. */
    @Volatile var puntoMs: Long = 0L
        private set
    @Volatile var puntoBytes: Long = 0L
        private set
    /** true en cuanto el reproductor marcó una posición. */
    @Volatile var reproducido: Boolean = false
        private set

    private val cerrojo = Object()
    private var cerrado = false
    /** El servidor dijo que no (4xx): no se baja más, y lo que falta no llegará. */
    private var suelto = false
    private var enReproduccion = false
    private var lleno = false
    /** Donde lee el reproductor: de ahí se mide la ventana. */
    private var lectura = 0L
    private var lecturaMovidaMs = System.currentTimeMillis()
    private var movio = false
    /** Byte de la posición que se está viendo; -1 si aún no se marcó. */
    private var reproduccion = -1L
    private var siguientePeticion = 0
    private val peticiones = ArrayList<Int>()
    private val objetivos = ArrayDeque<LongRange>()
    private var precarga: Precarga? = null
    private var principioBytes = 4L shl 20
    private var colaBytes = 0L
    private var semilla: (() -> Semilla?)? = null
    var completo = false
        private set
    private var hilo: Thread? = null
    /** La conexión en curso, para cortarla en un salto o al cerrar. */
    private var abierta: FuenteRemota.Apertura? = null
    private var abiertaDesde = 0L
    @Volatile private var posicionBajada = 0L
    @Volatile private var cortadaAdrede = false
    private var ritmoBytesPorMs = 0.0
    private var aperturaMs = 0L
    /** Cortes seguidos desde la última conexión lograda: marcan la pausa antes de reintentar. */
    private var cortesSeguidos = 0

    private class Precarga(val fraccion: Double, val byteDelReloj: Long?, val desdeMs: Long?)

    /** Pasa a servir al reproductor con la [ventana] dada. */
    fun reproducir(ventana: VentanaDelCargador.Ventana) = synchronized(cerrojo) {
        this.ventana = ventana
        enReproduccion = true
        objetivos.clear()
        precarga = null
        arrancar()
        cerrojo.notifyAll()
    }

    /** Baja el principio, la cola y el punto de reanudar, y nada más. */
    fun precargar(
        bytesDelPrincipio: Long,
        bytesDeLaCola: Long,
        fraccionDelReloj: Double,
        byteDelReloj: Long?,
        desdeMs: Long?,
    ) = synchronized(cerrojo) {
        principioBytes = bytesDelPrincipio
        colaBytes = bytesDeLaCola
        objetivos.clear()
        objetivos.add(0L until bytesDelPrincipio)
        precarga = Precarga(fraccionDelReloj, byteDelReloj, desdeMs)
        arrancar()
        cerrojo.notifyAll()
    }

    /** Siembra el almacén con lo guardado del título antes de bajar nada. */
    fun sembrar(leer: () -> Semilla?) = synchronized(cerrojo) { semilla = leer }

    /** Abre una petición del servidor local; la más reciente es la que mueve la ventana. */
    fun abrirPeticion(): Int = synchronized(cerrojo) {
        val p = ++siguientePeticion
        peticiones.add(p)
        p
    }

    fun cerrarPeticion(peticion: Int) = synchronized(cerrojo) {
        peticiones.remove(peticion)
        Unit
    }

    private fun activa(peticion: Int?) = peticion == null || peticiones.lastOrNull() == peticion

    /** El reproductor va a leer desde [posicion]: si la conexión no llegará pronto ahí, se corta. */
    fun moverA(posicion: Long, peticion: Int? = null) {
        val cortar = synchronized(cerrojo) {
            if (!activa(peticion)) return
            moverLectura(posicion)
            arrancar()
            cerrojo.notifyAll()
            val margen = ReglasDelSalto.margen(ritmoBytesPorMs, aperturaMs)
            // Nothing to cut when the bytes are already on disk, or the open connection will reach
            // them within the margin of a new opening.
            abierta?.takeIf {
                almacen.disponible(posicion) == 0L && (posicion < abiertaDesde || posicion > posicionBajada + margen)
            }
        }
        cortar?.let { cortadaAdrede = true; runCatching { it.cerrar() } }
    }

    private fun moverLectura(posicion: Long) {
        if (posicion != lectura) {
            lectura = posicion
            lecturaMovidaMs = System.currentTimeMillis()
            movio = true
        }
    }

    /**
     * Copia en [destino] los bytes desde [posicion], esperando a que lleguen. -1 al final del
     * título, si la pareja se cerró o si el servidor ya no los dará.
     */
    fun leer(posicion: Long, destino: ByteArray, desde: Int, largo: Int, peticion: Int? = null): Int {
        synchronized(cerrojo) {
            if (activa(peticion)) moverLectura(posicion)
            arrancar()
            cerrojo.notifyAll()
            while (true) {
                if (cerrado) return -1
                val t = total
                if (t != null && posicion >= t) return -1
                val n = almacen.leer(posicion, destino, desde, largo)
                if (n > 0) {
                    if (activa(peticion)) moverLectura(posicion + n)
                    cerrojo.notifyAll()
                    return n
                }
                if (suelto) return -1
                cerrojo.wait(200)
            }
        }
    }

    /** Espera (10 s como mucho) a que estén en disco los primeros bytes de donde se lee. */
    fun esperarSalto() = synchronized(cerrojo) {
        val limite = System.currentTimeMillis() + 10_000
        while (!cerrado && !suelto && almacen.disponible(lectura) == 0L && System.currentTimeMillis() < limite) {
            cerrojo.wait(100)
        }
    }

    /** El byte que se está viendo, traducido por el reproductor desde su posición. */
    fun marcarReproduccion(byte: Long) = synchronized(cerrojo) {
        reproduccion = byte
        reproducido = true
        cerrojo.notifyAll()
    }

    fun anotarPunto(ms: Long) {
        puntoMs = ms
        puntoBytes = synchronized(cerrojo) { if (reproduccion >= 0) reproduccion else lectura }
    }

    /** Bytes seguidos en disco desde lo que se está viendo. */
    fun porDelante(): Long = almacen.disponible(synchronized(cerrojo) { if (reproduccion >= 0) reproduccion else lectura })

    /** La cabecera y la cola en disco, o null si falta alguna. */
    fun semillaParaGuardar(): Semilla? {
        val t = total ?: return null
        val cabecera = minOf(almacen.disponible(0), principioBytes, CABECERA_MAX).toInt()
        val colaDesde = (t - maxOf(colaBytes, ReglasDeLaPrecarga.COLA_BYTES)).coerceAtLeast(0L)
        if (cabecera <= 0 || almacen.disponible(colaDesde) < t - colaDesde) return null
        val c = ByteArray(cabecera).also { almacen.leer(0, it, 0, cabecera) }
        val cola = ByteArray((t - colaDesde).toInt()).also { almacen.leer(colaDesde, it, 0, it.size) }
        return Semilla(t, c, colaDesde, cola)
    }

    /** Suelta la conexión abierta sin cerrar la pareja: la bajada la vuelve a abrir cuando haga falta. */
    fun soltarConexion() {
        val conexion = synchronized(cerrojo) { abierta }
        cortadaAdrede = true
        conexion?.let { runCatching { it.cerrar() } }
    }

    /** Para la bajada, entrega lo visto a [alBajar] y borra los trozos. */
    fun cerrar() {
        val (conexion, h) = synchronized(cerrojo) {
            if (cerrado) return
            cerrado = true
            cerrojo.notifyAll()
            abierta to hilo
        }
        cortadaAdrede = true
        conexion?.let { runCatching { it.cerrar() } }
        h?.join(2_000)
        runCatching { alBajar(this) }
        almacen.borrarTodo()
    }

    private fun arrancar() {
        if (hilo != null || cerrado) return
        hilo = Thread({ bucle() }, "cargador-$clave").apply { isDaemon = true; start() }
    }

    private fun bucle() {
        synchronized(cerrojo) { semilla }?.let { sembrarYa(it) }
        while (true) {
            val tramo = synchronized(cerrojo) {
                var t: Pair<Long, Long>? = null
                while (!cerrado && !suelto) {
                    t = siguiente()
                    if (t != null) break
                    cerrojo.wait(500)
                }
                t
            } ?: return
            bajar(tramo.first, tramo.second)
        }
    }

    private fun sembrarYa(leer: () -> Semilla?) {
        val s = runCatching { leer() }.getOrNull()
        if (s != null) {
            almacen.escribir(0, s.cabecera, 0, s.cabecera.size)
            almacen.escribir(s.colaDesde, s.cola, 0, s.cola.size)
            synchronized(cerrojo) { if (total == null) total = s.total }
        }
        if (fiable) alSuceso(Suceso.Indice(encontrado = s != null, sembrado = true))
    }

    /** El siguiente tramo [desde, hasta) que hay que bajar, o null si no toca bajar nada. */
    private fun siguiente(): Pair<Long, Long>? {
        val t = total
        if (t != null) {
            precarga?.let { p ->
                val colaDesde = (t - colaBytes).coerceAtLeast(0L)
                val esperaIndice = fiable && p.desdeMs != null &&
                    (almacen.disponible(0) < minOf(principioBytes, t) || almacen.disponible(colaDesde) < t - colaDesde)
                if (!esperaIndice) {
                    precarga = null
                    objetivos.addAll(tramosDePrecarga(p, t))
                } else if (colaBytes > 0 && objetivos.none { it.first == colaDesde }) {
                    objetivos.add(colaDesde until t)
                }
            }
            if (!completo && almacen.disponible(0) >= t) {
                completo = true
                alSuceso(Suceso.Completo)
            }
        }
        while (objetivos.isNotEmpty()) {
            val o = objetivos.first()
            val fin = t?.let { minOf(o.last + 1, it) } ?: (o.last + 1)
            val hueco = almacen.primerHueco(o.first)
            if (hueco < fin) return hueco to fin
            objetivos.removeFirst()
        }
        if (!enReproduccion) return null
        val v = ventana
        val limite = lectura + v.porDelanteBytes
        val fin = t?.let { minOf(limite, it) } ?: limite
        val hueco = almacen.primerHueco(lectura)
        if (hueco >= fin) {
            if (!lleno) {
                lleno = true
                alSuceso(Suceso.Estado(true, (hueco - lectura) / MB, v.porDelanteBytes / MB,
                    (System.currentTimeMillis() - lecturaMovidaMs) / 1000, movio))
                movio = false
            }
            return null
        }
        // Once full, loading resumes only when what is ahead drops below the resume mark.
        if (lleno && hueco - lectura > v.reanudarBytes) return null
        lleno = false
        return hueco to fin
    }

    private fun tramosDePrecarga(p: Precarga, t: Long): List<LongRange> {
        val tramos = ArrayList<LongRange>()
        if (colaBytes > 0) tramos.add((t - colaBytes).coerceAtLeast(0L) until t)
        var reloj = p.byteDelReloj ?: if (p.fraccion > 0) (t * p.fraccion).toLong() else null
        if (fiable && p.desdeMs != null) {
            // The AVI's own index gives the keyframe to resume from, once head and tail are here.
            val destino = indiceAvi(t, p.desdeMs)
            alSuceso(Suceso.Indice(encontrado = destino != null, sembrado = false))
            if (destino != null) reloj = destino
        }
        if (reloj != null) tramos.add(reloj until minOf(t, reloj + principioBytes))
        return tramos
    }

    private fun indiceAvi(t: Long, ms: Long): Long? {
        val cabeza = ByteArray(minOf(almacen.disponible(0), CABECERA_MAX).toInt())
        almacen.leer(0, cabeza, 0, cabeza.size)
        val c = IndiceAvi.cabecera(cabeza) ?: return null
        if (c.idx1 >= t) return null
        val colaDesde = c.idx1
        val cola = ByteArray(minOf(almacen.disponible(colaDesde), t - colaDesde).toInt())
        almacen.leer(colaDesde, cola, 0, cola.size)
        return IndiceAvi.destino(c, cola, colaDesde, ms)?.primerByte
    }

    /** Una conexión desde [desde] que baja hasta [hasta], o hasta que haga falta ir a otro sitio. */
    private fun bajar(desde: Long, hasta: Long) {
        val inicio = System.currentTimeMillis()
        val apertura = try {
            remoto.abrir(desde)
        } catch (e: FuenteRemotaHttp.CodigoHttp) {
            if (e.codigo in 400..499) {
                synchronized(cerrojo) { suelto = true; cerrojo.notifyAll() }
                alSuceso(Suceso.Suelta("HTTP ${e.codigo}"))
            } else {
                corte(desde)
            }
            return
        } catch (e: IOException) {
            corte(desde)
            return
        }
        val cerradoYa = synchronized(cerrojo) {
            aperturaMs = System.currentTimeMillis() - inicio
            conexiones++
            cortesSeguidos = 0
            if (total == null && apertura.total != null) total = apertura.total
            else if (apertura.total != null && apertura.total != total) {
                // A seed from an older copy of the title: its bytes are not this file's.
                total = apertura.total
                almacen.conservarSolo(0L, 0L)
            }
            abierta = apertura
            abiertaDesde = desde
            posicionBajada = desde
            cortadaAdrede = false
            cerrojo.notifyAll()
            cerrado
        }
        alSuceso(Suceso.Conecta(desde, conexiones, conexiones > 1))
        if (cerradoYa) {
            runCatching { apertura.cerrar() }
            return
        }
        val buf = ByteArray(64 * 1024)
        var pos = desde
        var ultimoDato = System.currentTimeMillis()
        try {
            while (true) {
                val n = apertura.flujo.read(buf)
                val ahora = System.currentTimeMillis()
                msSinDatos = maxOf(msSinDatos, ahora - ultimoDato)
                ultimoDato = ahora
                if (n < 0) break
                almacen.escribir(pos, buf, 0, n)
                pos += n
                bytesBajados += n
                posicionBajada = pos
                val seguir = synchronized(cerrojo) {
                    ritmoBytesPorMs = (pos - desde).toDouble() / (ahora - inicio).coerceAtLeast(1)
                    cerrojo.notifyAll()
                    recortar()
                    // Stop when the stretch is done, when the next bytes are already on disk, or
                    // when what is now wanted starts elsewhere.
                    val quiere = siguiente()
                    !cerrado && pos < hasta && almacen.disponible(pos) == 0L && quiere != null && quiere.first == pos
                }
                if (!seguir) break
            }
        } catch (e: IOException) {
            if (!cortadaAdrede) corte(pos)
        } finally {
            synchronized(cerrojo) { abierta = null }
            runCatching { apertura.cerrar() }
        }
    }

    private fun corte(desde: Long) {
        reconexiones++
        val seguidos = synchronized(cerrojo) { ++cortesSeguidos }
        alSuceso(Suceso.Corte(desde, reconexiones))
        // A growing pause between attempts, capped at 5 s.
        dormir(minOf(5_000L, 250L * seguidos))
    }

    private fun dormir(ms: Long) = synchronized(cerrojo) { if (!cerrado) cerrojo.wait(ms) }

    /** While playing, drop the slices that fall out of the window (head and tail stay). */
    private fun recortar() {
        if (!enReproduccion) return
        val base = if (reproduccion >= 0) reproduccion else lectura
        val v = ventana
        val t = total
        almacen.conservarSolo(
            desde = (minOf(base, lectura) - v.atrasBytes).coerceAtLeast(0L),
            hasta = lectura + v.porDelanteBytes,
            principio = principioBytes,
            finalDesde = if (t != null && colaBytes > 0) t - colaBytes else Long.MAX_VALUE,
        )
    }

    private companion object {
        const val MB = 1024L * 1024
        const val CABECERA_MAX = 2L shl 20
    }
}
