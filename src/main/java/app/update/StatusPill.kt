package app.update

import app.update.model.PillPhase

/** La píldora de la actualización voluntaria: su texto y su fase. */
data class StatusPill(val text: String, val phase: PillPhase)
