package app.layout

/** What the splash read from the device; null when a read did not answer in time. */
data class ReadStatus(val hasCode: Boolean?, val hasService: Boolean?, val hasData: Boolean?)
