package app.retry

/** The result of checking the account again from an error screen. */
enum class CheckOutcome { OK, SIGUE, SE_HA_ARREGLADO, NO_SE_HA_PODIDO, FAILED }
