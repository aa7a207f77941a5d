package app.catalog.sync

/** Notes taken while the splash reads the device: whether a read ran out of time or failed. */
class AparatoResult {
    var timedOut = false
    var failed = false
}
