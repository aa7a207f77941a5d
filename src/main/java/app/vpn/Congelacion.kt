package app.vpn

/** Un episodio de congelacion: duracion en ms, colchon en ms, si llegaban datos y como termino. */
internal data class Congelacion(val ms: Long, val colchonMs: Long, val llegabanDatos: Boolean, val fin: String)
