package exit

/** Cómo terminó el aviso al panel de que este aparato sale de la cuenta. */
sealed interface ExitResult

/** El panel quedó avisado: confirmó la salida ([AVISADO]) o el aviso salió sin esperarlo ([ENVIADO]). */
enum class ExitOk : ExitResult { AVISADO, ENVIADO }

/** El panel no quedó avisado, por [motivo]. */
data class ExitFailure(val motivo: ExitReason) : ExitResult

/** Por qué no se pudo avisar al panel; [razonTecnica] es lo que se anota. */
enum class ExitReason(val razonTecnica: String) {
    SIN_IDENTIDAD("sin_identidad"),
    HTTP("http"),
    SIN_RED("sin_red"),
    ERROR("error"),
}
