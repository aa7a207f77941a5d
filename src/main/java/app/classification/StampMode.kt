package app.classification

/** Qué hacer con la fecha de una serie al compararla con la que trae el proveedor. */
enum class StampMode {
    /** No tenía fecha: se rellena con la del proveedor. */
    BACKFILL_STAMP,
    /** La del proveedor es más reciente: la serie cambió. */
    MARK_CHANGED,
    /** Nada que anotar. */
    NONE,
}
