package app.diagnostics

/** Diagnóstico terminado, con su resultado. */
data class FinishedDiagnostic(val result: DiagnosticResult) : DiagnosticState {
    /**
     * This wraps the result's own toString under a Spanish label.
     */
    override fun toString(): String = "Terminado(resultado=$result)"
}
