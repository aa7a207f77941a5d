package updateflow

/** What lies behind a failed update download shown with the NETWORK reason. */
enum class ErrorDetail { SIN_RED, DISCO, SERVIDOR }
