package app.boot

/** How the previous run ended, as the close checks judge it. */
enum class ShutdownOutcome { NINGUNO }
