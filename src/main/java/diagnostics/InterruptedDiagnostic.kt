package diagnostics

import app.diagnostics.DiagnosticState

/** Why a diagnostic stopped before its result: cancelled, the tunnel went away, playback began, or time ran out. */
enum class InterruptReason { CANCELADO, SIN_TUNEL, REPRODUCIENDO, TIEMPO }

/** A diagnostic that stopped for [reason]. */
data class InterruptedDiagnostic(val reason: InterruptReason, val automatic: Boolean) : DiagnosticState

/** No diagnostic yet, or its data was forgotten. */
object IdleDiagnostic : DiagnosticState
