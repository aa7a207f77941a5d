package app.diagnostics

/** Diagnóstico en curso: las filas se van llenando y la velocidad se mide en vivo. */
data class InProgressDiagnostic(
    val automatic: Boolean,
    val startMs: Long,
    val plannedMs: Long,
    val rows: Map<CheckType, MeasureState>,
    val measures: Measurements,
    val liveSpeed: Double?,
) : DiagnosticState {
    /**
     * This lists every field, including the live speed, with Spanish labels in place of the
     * default data-class text.
     */
    override fun toString(): String =
        "EnCurso(automatico=$automatic, inicioMs=$startMs, planeadoMs=$plannedMs, filas=$rows, medidas=$measures, velocidadEnVivo=$liveSpeed)"
}
