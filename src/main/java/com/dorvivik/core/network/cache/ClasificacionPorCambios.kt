package com.dorvivik.core.network.cache

import app.classification.Classification
import app.classification.GenreClassifier
import app.classification.Section
import app.classification.TitleMatcher

/**
 * Clasificación incremental del catálogo: reclasifica solo las fichas cambiadas mientras
 * no cambie el conjunto de géneros con fila; si cambia, hay que reclasificar todo.
 */
object ClasificacionPorCambios {

    /** Mínimo de fichas para que un género cuente como «con fila». */
    private const val SOPORTE_MINIMO = 10

    /** El conjunto con fila como texto ordenado, separado por "|". */
    fun comoTexto(conFila: Set<String>) = conFila.sorted().joinToString("|")

    /** Géneros que llevan al menos [SOPORTE_MINIMO] fichas, sumando todas las combinaciones que los contienen. */
    fun conFila(combinaciones: List<CombinacionDeGeneros>): Set<String> {
        // Suma, por género, las fichas de cada combinación que lo lleva
            val agrupado = HashMap<String, Int>()
            // Each combination adds its n to every genre it names. For "|a|b|" n=6 plus "|a|" n=5,
            // a gets 11 and keeps a row, while b gets 6 and does not.
            for (g in combinaciones) for (gen in g.generosBrutos.trim('|').split('|')) if (gen.isNotBlank())
                agrupado[gen] = (agrupado[gen]?:0) + g.n
            return agrupado.filterValues { it >= SOPORTE_MINIMO }.keys
    }


    /** Combinaciones del catálogo sin las [filas] dadas: resta una por cada ficha que la lleva
     *  y quita las que llegan a cero. */

    fun descontar(combinaciones: List<CombinacionDeGeneros>, filas: List<FichaParaClasificar>): Map<String, Int> {
        val t = HashMap<String, Int>()
            // If a key repeats, the later count overwrites the earlier one.
            for (c in combinaciones) t[c.generosBrutos] = c.n
            for (f in filas) {
                val clave = f.generosBrutos
                // Rows without raw genres belong to no combination, matching the empty raw value
                // that is never counted.
                if (!clave.isNullOrEmpty()) {
                    val quedan = (t[clave] ?: 0) - 1
                    // A key that is missing or reaches zero is removed, so no count goes negative.
                    if (quedan > 0) t[clave] = quedan else t.remove(clave)
                }
            }
            return t
    }

    /** Clasifica [f]; con [conFila] null, sin umbral. */
    fun clasificar(f: FichaParaClasificar, nombresDeCategoria: Map<String, String>, conFila: Set<String>?) = GenreClassifier.classify(f.genre, f.categoryId?.let(nombresDeCategoria::get), f.name, f.releaseDate, conFila)

    fun brutos(sinUmbral: Classification): String {
        val b = sinUmbral.genres
        // Only the GENEROS section with genres has a raw value. Everything else stores "", which
        // keeps it out of the combination counts.
        return if (sinUmbral.section==Section.GENEROS && b.isNotEmpty())
            b.joinToString("|","|","|") else ""
    }

    /** Escritura para [f], o null si no cambia nada de lo guardado. Con [claveSiempre] la clave
     *  y el año del título se recalculan aunque ya estén guardados. */
    fun escritura(f: FichaParaClasificar, nombresDeCategoria: Map<String, String>, conFila: Set<String>, sinUmbral: Classification = clasificar(f,nombresDeCategoria,null), claveSiempre: Boolean = true): EscrituraDeClasificacion? {
        val clasificada = clasificar(f,nombresDeCategoria,conFila)
            // With claveSiempre false and a stored key, the stored key and stored name year are
            // reused instead of being recomputed.
            val bruto = brutos(sinUmbral); val tituloClas: String = if (claveSiempre||f.claveTitulo==null) TitleMatcher.normalize(f.name) else f.claveTitulo!!
            val anioClas: Int? = if (claveSiempre||f.claveTitulo==null) TitleMatcher.parseYear(f.name) else f.anioNombre
            val sec = clasificada.section.name
            val gen = clasificada.genres.let{ if (it.isEmpty()) null else it.joinToString("|","|","|") }
            // Marks whether section, genres or year changed, separately from the raw, title and
            // year-from-name fields.
            val clas = sec != f.seccion
                    || gen != f.generosClas
                    || clasificada.year != f.anio
            // Rows identical to what is stored produce no write.
            if (!clas&&bruto==f.generosBrutos&&tituloClas==f.claveTitulo&&anioClas==f.anioNombre) return null
            return EscrituraDeClasificacion(f.id,sec,gen,clasificada.year, bruto,tituloClas,anioClas,clas)
    }

    /**
     * Escrituras para las fichas cambiadas, o null si con ellas cambia el conjunto de
     * géneros con fila.
     */
    fun porCambios(
        cambiadas: List<FichaParaClasificar>,
        nombresDeCategoria: Map<String, String>,
        umbralDeAntes: Set<String>,
        combinacionesSinEstos: Map<String, Int>,
    ): List<EscrituraDeClasificacion>? {
        // El crudo primero, para saber si las cambiadas mueven combinaciones
            val uno = cambiadas.map { clasificar(it, nombresDeCategoria, null) }

            // El catálogo como quedaría: lo que queda sin ellas más lo que traen
            val catalogo = HashMap(combinacionesSinEstos)
            // Empty raw values are skipped, as descontar skips empty keys, so both sides count the
            // same rows.
            for (u in uno) {
                val bruto = brutos(u)
                if (bruto.isNotEmpty()) catalogo[bruto] = (catalogo[bruto] ?: 0) + 1
            }
            val umbralDespues = conFila(catalogo.map{ (s,i)-> CombinacionDeGeneros(s,i) })

            // Si el conjunto con fila cambia, no basta con las cambiadas
            if (umbralDespues != umbralDeAntes)
                return null

                    return buildList {
                        // Reuses the threshold-free result at the same index instead of
                        // classifying again.
                        for (i in cambiadas.indices) escritura(cambiadas[i],nombresDeCategoria,umbralDespues,uno[i])
                        ?.let(::add)
                    }
    }

    /** El catálogo entero, reclasificado: devuelve las escrituras y el conjunto con fila. */
    fun todo(filas: List<FichaParaClasificar>, nombresDeCategoria: Map<String, String>): Pair<List<EscrituraDeClasificacion>, Set<String>> {
        val uno = filas.map { clasificar(it, nombresDeCategoria, null) }
            val umbral = conFila(uno.map(::brutos).filter { it.isNotEmpty() }.groupingBy { it }.eachCount().map { (s, n) -> CombinacionDeGeneros(s, n) })
            // Stored title keys are kept here rather than recomputed for every row.
            val borrones = filas.indices.mapNotNull { i ->
                escritura(filas[i],nombresDeCategoria,umbral,uno[i],false)
            }
            return borrones to umbral
    }
}
