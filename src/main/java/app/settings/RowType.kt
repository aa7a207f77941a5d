package app.settings

/** A settings row: a choice among options, an action button, or text only. */
enum class RowType { ELEGIR, ACCION, INFO }
